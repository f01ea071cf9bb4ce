// Stand-in for LibertyBans' API: the kinds of punishment.
package space.arim.libertybans.api;

public enum PunishmentType {
    BAN, MUTE, WARN, KICK
}
