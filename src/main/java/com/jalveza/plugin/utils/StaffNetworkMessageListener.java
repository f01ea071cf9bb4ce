/*
 * Relays staff chat, broadcasts and staff-mode state between servers over one plugin-message
 * channel, encoding each payload with DataOutputStream as a sub-channel name followed by fixed
 * fields. The send methods build a payload and hand it to transmit, which needs an online player
 * to carry it. onPluginMessageReceived reads the leading name and dispatches to a handler that
 * must read fields in the same order they were written. Chat and broadcast handlers drop messages
 * whose source name matches this server, so a sender does not replay its own traffic. Staff-mode
 * lookups go out as requests and come back as responses naming the requesting server.
 */
package com.jalveza.plugin.utils;

import com.jalveza.plugin.JalveZaPlugin;
import com.jalveza.plugin.managers.DatabaseManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class StaffNetworkMessageListener implements PluginMessageListener {

    public static final String CHANNEL = "jalveza:main";

    /**
     * These names are the first UTF string of every payload and must match on every server sharing
     * the channel, since the dispatcher ignores names it does not know.
     */
    private static final String STAFF_COUNT_RESPONSE = "STAFF_COUNT_RESPONSE";
    private static final String STAFF_CHAT = "STAFF_CHAT";
    private static final String STAFF_BROADCAST = "STAFF_BROADCAST";
    private static final String STAFF_MODE_REQUEST = "STAFF_MODE_REQUEST";
    private static final String STAFF_MODE_RESPONSE = "STAFF_MODE_RESPONSE";
    private static final String STAFF_MODE_UPDATE = "STAFF_MODE_UPDATE";

    private final JalveZaPlugin plugin;
    /**
     * UUIDs that have a staff-mode request sent and no response yet; requestStaffMode adds them
     * and a matching response removes them.
     */
    private final Set<UUID> pendingModeRequests = ConcurrentHashMap.newKeySet();

    public StaffNetworkMessageListener(JalveZaPlugin plugin) {
        this.plugin = plugin;
    }

    public void sendStaffChat(Player sender, String message) {
        if (sender == null || message == null || message.isEmpty()) {
            return;
        }

        try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
             DataOutputStream out = new DataOutputStream(byteOut)) {

            // Field order here is the wire format handleStaffChat reads: sub-channel, source
            // server, sender UUID, sender name, message.
            out.writeUTF(STAFF_CHAT);
            out.writeUTF(getServerName());
            out.writeUTF(sender.getUniqueId().toString());
            out.writeUTF(sender.getName());
            out.writeUTF(message);
            transmit(byteOut.toByteArray());

        } catch (IOException ignored) {
        }
    }

    public void sendStaffBroadcast(String permission, String message, boolean includeConsole) {
        if (message == null || message.isEmpty()) {
            return;
        }

        try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
             DataOutputStream out = new DataOutputStream(byteOut)) {

            out.writeUTF(STAFF_BROADCAST);
            out.writeUTF(getServerName());
            // An empty string stands in for a null permission, because writeUTF cannot take null.
            out.writeUTF(permission == null ? "" : permission);
            out.writeUTF(message);
            out.writeBoolean(includeConsole);
            transmit(byteOut.toByteArray());

        } catch (IOException ignored) {
        }
    }

    public void sendStaffModeUpdate(Player player, boolean staffMode) {
        if (player == null) {
            return;
        }

        try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
             DataOutputStream out = new DataOutputStream(byteOut)) {

            // Layout matches handleStaffModeUpdate: sub-channel, server name, UUID, name, then the
            // staff, vanish and freeze flags, then the server name again as the last field, which
            // the receiver stores as the player's server.
            out.writeUTF(STAFF_MODE_UPDATE);
            out.writeUTF(getServerName());
            out.writeUTF(player.getUniqueId().toString());
            out.writeUTF(player.getName());
            out.writeBoolean(staffMode);
            out.writeBoolean(plugin.getStaffManager().isVanished(player));
            out.writeBoolean(plugin.getStaffManager().isFrozen(player));
            out.writeUTF(getServerName());
            transmit(byteOut.toByteArray());

        } catch (IOException ignored) {
        }
    }

    public void requestStaffMode(Player player) {
        if (player == null) {
            return;
        }

        try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
             DataOutputStream out = new DataOutputStream(byteOut)) {

            out.writeUTF(STAFF_MODE_REQUEST);
            out.writeUTF(getServerName());
            out.writeUTF(player.getUniqueId().toString());
            // The UUID is marked pending before sending; if no carrier is online the message is
            // dropped and the entry stays until a response for that UUID arrives.
            pendingModeRequests.add(player.getUniqueId());
            transmit(byteOut.toByteArray());

        } catch (IOException ignored) {
        }
    }

    private String getServerName() {
        // Reads server-name from the "config" file; a missing or empty value falls back to the
        // platform's server name.
        String serverName = plugin.getConfigManager().getConfig("config")
            .getString("server-name", Bukkit.getServer().getName());
        return serverName == null || serverName.isEmpty() ? Bukkit.getServer().getName() : serverName;
    }

    private void transmit(byte[] payload) {
        // Plugin messages can only be sent through a connected player.
        Player carrier = Bukkit.getOnlinePlayers().stream().findFirst().orElse(null);
        if (carrier == null) {
            plugin.getLogger().warning("[StaffNetwork] No online player to send network message.");
            return;
        }

        // Any online player serves as carrier; with none, the payload is logged as unsent and
        // discarded.
        carrier.sendPluginMessage(plugin, CHANNEL, payload);
    }

    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (!CHANNEL.equals(channel)) {
            return;
        }

        // Any read or parse failure, such as a truncated payload or a malformed UUID, is caught
        // and logged, so one bad message does not stop later ones.
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            String subChannel = in.readUTF();
            switch (subChannel) {
                case STAFF_COUNT_RESPONSE -> handleStaffCountResponse(in);
                case STAFF_CHAT -> handleStaffChat(in);
                case STAFF_BROADCAST -> handleStaffBroadcast(in);
                case STAFF_MODE_RESPONSE -> handleStaffModeResponse(in);
                case STAFF_MODE_REQUEST -> handleStaffModeRequest(player, in);
                case STAFF_MODE_UPDATE -> handleStaffModeUpdate(in);
                default -> {
                }
            }
        } catch (Exception e) {
            ConsoleUtil.warn(plugin, "Could not handle a " + CHANNEL + " message: " + e);
        }
    }

    private void handleStaffCountResponse(DataInputStream in) throws IOException {
        // Payload after the sub-channel: server name, then two ints for the server and proxy staff
        // counts, passed on unchanged.
        String serverName = in.readUTF();
        int serverCount = in.readInt();
        int proxyCount = in.readInt();
        plugin.handleStaffCountResponse(serverName, serverCount, proxyCount);
    }

    private void handleStaffChat(DataInputStream in) throws IOException {
        String sourceServer = in.readUTF();
        // The sender UUID is read only to advance the stream to the name field.
        in.readUTF();
        String senderName = in.readUTF();
        String message = in.readUTF();

        // The comparison ignores case, so "Lobby" and "lobby" count as the same server.
        if (getServerName().equalsIgnoreCase(sourceServer)) {
            return;
        }

        plugin.getStaffManager().relayStaffChat(senderName, message, sourceServer);
    }

    private void handleStaffBroadcast(DataInputStream in) throws IOException {
        String sourceServer = in.readUTF();
        String permission = in.readUTF();
        String message = in.readUTF();
        boolean includeConsole = in.readBoolean();

        if (getServerName().equalsIgnoreCase(sourceServer)) {
            return;
        }

        plugin.broadcastStaffMessage(permission, message, includeConsole);
    }

    private void handleStaffModeResponse(DataInputStream in) throws IOException {
        String targetServer = in.readUTF();
        UUID targetUuid = UUID.fromString(in.readUTF());
        boolean staffMode = in.readBoolean();
        boolean vanished = in.readBoolean();
        boolean frozen = in.readBoolean();
        // Any trailing field written by handleStaffModeRequest is left unread. The pending entry
        // is cleared even when the player has since left, in which case nothing is applied.
        pendingModeRequests.remove(targetUuid);

        Player target = Bukkit.getPlayer(targetUuid);
        if (target == null || !target.isOnline()) {
            return;
        }

        plugin.getStaffManager().applyRemoteStaffState(target, staffMode, vanished, frozen, targetServer);
    }

    /**
     * Replies through the player the request arrived on, since sending needs a connected player.
     * The requester's server name is echoed back so the response names where it was asked from.
     */
    private void handleStaffModeRequest(Player carrier, DataInputStream in) throws IOException {
        if (carrier == null || !carrier.isOnline()) {
            return;
        }

        String requesterServer = in.readUTF();
        UUID uuid = UUID.fromString(in.readUTF());

        DatabaseManager.StaffState state = plugin.getDatabaseManager().loadStaffState(uuid.toString());

        try (ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
             DataOutputStream out = new DataOutputStream(byteOut)) {

            out.writeUTF(STAFF_MODE_RESPONSE);
            out.writeUTF(requesterServer);
            out.writeUTF(uuid.toString());

            // With no stored state all three flags go out false and the server name empty.
            if (state != null) {
                out.writeBoolean(state.staffMode);
                out.writeBoolean(state.vanishMode);
                out.writeBoolean(state.freezeMode);
                out.writeUTF(state.serverName);
            } else {
                out.writeBoolean(false);
                out.writeBoolean(false);
                out.writeBoolean(false);
                out.writeUTF("");
            }

            carrier.sendPluginMessage(plugin, CHANNEL, byteOut.toByteArray());
        }
    }

    private void handleStaffModeUpdate(DataInputStream in) throws IOException {
        // The first string (sender's server) and the player name are skipped; the trailing server
        // name written by sendStaffModeUpdate is the one saved with the three flags.
        in.readUTF();
        UUID uuid = UUID.fromString(in.readUTF());
        in.readUTF();
        boolean staffMode = in.readBoolean();
        boolean vanishMode = in.readBoolean();
        boolean freezeMode = in.readBoolean();
        String serverName = in.readUTF();

        plugin.getDatabaseManager().savePlayerData(uuid.toString(), staffMode, vanishMode, freezeMode, serverName);
    }
}
