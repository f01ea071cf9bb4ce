// Stand-in for Omnibus (the event library LibertyBans uses): the event bus listeners register on and events are fired through.
package space.arim.omnibus.events;

public interface EventBus {

    <E> void registerListener(Class<E> eventClass, ListenerPriorities priority, EventConsumer<? super E> consumer);

    /** Calls each listener of the event's class (or a supertype), lowest priority first. */
    <E> void fireEvent(E event);
}
