// Stand-in for Omnibus (the event library LibertyBans uses): the default Omnibus with its own event bus.
package space.arim.omnibus;

import space.arim.omnibus.events.DefaultEventBus;
import space.arim.omnibus.events.EventBus;

public class DefaultOmnibus implements Omnibus {

    private final EventBus eventBus = new DefaultEventBus();

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }
}
