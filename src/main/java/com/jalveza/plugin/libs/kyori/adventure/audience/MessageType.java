package com.jalveza.plugin.libs.kyori.adventure.audience;

import org.jetbrains.annotations.ApiStatus;

/**
 * Represents an in-game message intended to be seen by a player.
 */
@ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
@Deprecated
public enum MessageType {
  /**
   * Both constants carry the same deprecation and removal target as the enum.
   */
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  @Deprecated
  CHAT,
  @ApiStatus.ScheduledForRemoval(inVersion = "5.0.0")
  @Deprecated
  SYSTEM,
}
