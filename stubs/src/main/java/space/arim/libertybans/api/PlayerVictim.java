// Stand-in for LibertyBans' API: the punished player (LibertyBansHook reads getName, then getUniqueId).
package space.arim.libertybans.api;

import java.util.UUID;

public class PlayerVictim {

    private final String name;
    private final UUID uuid;

    public PlayerVictim(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }
}
