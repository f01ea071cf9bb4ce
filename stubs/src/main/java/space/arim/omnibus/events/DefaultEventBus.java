// Stand-in for Omnibus (the event library LibertyBans uses): an in-memory event bus.
package space.arim.omnibus.events;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Listeners may be dynamic proxies answering null to equals/hashCode, so they are kept in a list and
 * compared by identity only.
 */
public class DefaultEventBus implements EventBus {

    private final List<Registration> registrations = new ArrayList<>();

    @Override
    public <E> void registerListener(Class<E> eventClass, ListenerPriorities priority, EventConsumer<? super E> consumer) {
        synchronized (registrations) {
            registrations.add(new Registration(eventClass, priority, consumer));
            registrations.sort(Comparator.comparing(r -> r.priority));
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E> void fireEvent(E event) {
        List<Registration> snapshot;
        synchronized (registrations) {
            snapshot = new ArrayList<>(registrations);
        }
        for (Registration r : snapshot) {
            if (r.eventClass.isInstance(event)) {
                try {
                    ((EventConsumer) r.consumer).accept(event);
                } catch (RuntimeException e) {
                    System.err.println("[Omnibus] Listener failed on " + event.getClass().getName() + ": " + e);
                }
            }
        }
    }

    private static final class Registration {
        final Class<?> eventClass;
        final ListenerPriorities priority;
        final EventConsumer<?> consumer;

        Registration(Class<?> eventClass, ListenerPriorities priority, EventConsumer<?> consumer) {
            this.eventClass = eventClass;
            this.priority = priority == null ? ListenerPriorities.NORMAL : priority;
            this.consumer = consumer;
        }
    }
}
