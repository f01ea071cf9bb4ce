// Stand-in Minecraft server: plugin message channels (incoming listeners; sending is not checked against registrations).
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

public final class StandInMessenger implements Messenger {

    private record Incoming(Plugin plugin, String channel, PluginMessageListener listener) {
    }

    private final List<Incoming> incoming = new CopyOnWriteArrayList<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) {
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        // Any channel and any repeat are accepted here; Bukkit's messenger throws for a reserved
        // or invalid channel name and for a registration that already exists.
        incoming.add(new Incoming(plugin, channel, listener));
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin) {
        incoming.removeIf(registration -> registration.plugin() == plugin);
    }

    /** Hands the message to every enabled plugin listening on the channel; returns how many got it. */
    int dispatchIncoming(Player source, String channel, byte[] message) {
        int count = 0;
        for (Incoming registration : incoming) {
            if (registration.channel().equals(channel) && registration.plugin().isEnabled()) {
                registration.listener().onPluginMessageReceived(channel, source, message.clone());
                count++;
            }
        }
        return count;
    }
}
