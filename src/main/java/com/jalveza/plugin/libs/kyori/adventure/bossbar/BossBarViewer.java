package com.jalveza.plugin.libs.kyori.adventure.bossbar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.UnmodifiableView;

/**
 * A thing that views boss bars.
 */
public interface BossBarViewer {

  /**
   * Gets an unmodifiable view of the boss bars which this viewer is seeing.
   *
   * @return the boss bars
   */
  @NotNull
  @UnmodifiableView
  Iterable<? extends BossBar> activeBossBars();
}
