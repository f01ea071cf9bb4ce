// Stand-in for Omnibus (the event library LibertyBans uses): the entry point giving the event bus.
package space.arim.omnibus;

import space.arim.omnibus.events.EventBus;

public interface Omnibus {

    EventBus getEventBus();
}
