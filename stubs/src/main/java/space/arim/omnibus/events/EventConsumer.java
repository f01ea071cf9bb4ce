// Stand-in for Omnibus (the event library LibertyBans uses): a listener of one event type.
package space.arim.omnibus.events;

@FunctionalInterface
public interface EventConsumer<E> {

    void accept(E event);
}
