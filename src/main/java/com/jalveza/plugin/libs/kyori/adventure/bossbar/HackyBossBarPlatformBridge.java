package com.jalveza.plugin.libs.kyori.adventure.bossbar;

import com.jalveza.plugin.libs.kyori.adventure.util.PlatformAPI;

import org.jetbrains.annotations.ApiStatus;

/**
 * Internal platform bridge for boss bars.
 */
@ApiStatus.Internal
@PlatformAPI
@Deprecated
abstract class HackyBossBarPlatformBridge {
}
