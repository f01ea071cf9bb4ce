/*
 * Reports whether the server runs in a proxy environment by probing for known proxy classes, and
 * carries a fixed label for the result.
 */
package com.jalveza.utils;

public class NetworkManager {

    private final boolean isNetworkServer;
    private final String serverName;

    public NetworkManager(boolean isNetworkServer, String serverName) {
        this.isNetworkServer = isNetworkServer;
        this.serverName = serverName;
    }

    public boolean isNetworkServer() {
        return isNetworkServer;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * Tries two proxy entry classes in order and takes the first that loads; when neither does, it
     * reports a non-network server.
     */
    public static NetworkManager detectEnvironment() {
        try {
            Class.forName("com.velocitypowered.proxy.VelocityServer");
            return new NetworkManager(true, "Velocity");
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("net.md_5.bungee.BungeeCord");
                return new NetworkManager(true, "Bungee");
            } catch (ClassNotFoundException e2) {
                return new NetworkManager(false, "Spigot");
            }
        }
    }
}
