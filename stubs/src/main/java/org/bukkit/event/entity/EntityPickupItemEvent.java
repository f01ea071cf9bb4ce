// Stand-in for the Minecraft server API (Bukkit): an entity (a player) picks up a dropped item.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

public class EntityPickupItemEvent extends EntityEvent implements Cancellable {

    private boolean cancel;

    public EntityPickupItemEvent(LivingEntity entity) {
        super(entity);
    }

    public LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
