/**
 * Marks every type in this package as internal API, not for outside callers.
 */
@ApiStatus.Internal
package com.jalveza.plugin.libs.kyori.adventure.internal;

import org.jetbrains.annotations.ApiStatus;
