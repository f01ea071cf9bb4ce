// Stand-in for Omnibus (the event library LibertyBans uses): the static holder of the current Omnibus (LibertyBansHook calls getOmnibus()).
package space.arim.omnibus;

public final class OmnibusProvider {

    private static volatile Omnibus omnibus = new DefaultOmnibus();

    private OmnibusProvider() {
    }

    public static Omnibus getOmnibus() {
        return omnibus;
    }

    /** The LibertyBans stand-in sets a fresh one on enable, so listeners of an earlier server run do not linger. */
    public static void setOmnibus(Omnibus value) {
        omnibus = value;
    }
}
