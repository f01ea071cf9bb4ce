// Stand-in for the Minecraft server API (Bukkit): marks a listener method (one Event parameter).
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandler {

    EventPriority priority() default EventPriority.NORMAL;

    /** Skip events already cancelled by an earlier handler. */
    boolean ignoreCancelled() default false;
}
