// Stand-in for LibertyBans' API: who made a punishment, a staff member or the console (LibertyBansHook reads getName).
package space.arim.libertybans.api;

public class Operator {

    public static final Operator CONSOLE = new Operator("Console");

    private final String name;

    public Operator(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
