// Stand-in Minecraft server: plugin message channels (outgoing registrations and incoming listeners).
package standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

public final class StandInMessenger implements Messenger {

    private record Incoming(Plugin plugin, String channel, PluginMessageListener listener) {
    }

    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();
    private final List<Incoming> incoming = new CopyOnWriteArrayList<>();

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoing.computeIfAbsent(plugin, key -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        Set<String> channels = outgoing.get(plugin);
        if (channels != null) {
            channels.remove(channel);
        }
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        incoming.add(new Incoming(plugin, channel, listener));
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin, String channel) {
        incoming.removeIf(registration -> registration.plugin() == plugin && registration.channel().equals(channel));
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin) {
        incoming.removeIf(registration -> registration.plugin() == plugin);
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        Set<String> channels = outgoing.get(plugin);
        return channels != null && channels.contains(channel);
    }

    @Override
    public boolean isIncomingChannelRegistered(Plugin plugin, String channel) {
        return incoming.stream().anyMatch(registration -> registration.plugin() == plugin && registration.channel().equals(channel));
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
