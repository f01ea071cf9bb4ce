// Stand-in for Omnibus (the event library LibertyBans uses): listener priorities, lowest called first (LibertyBansHook reads the NORMAL field).
package space.arim.omnibus.events;

public enum ListenerPriorities {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST
}
