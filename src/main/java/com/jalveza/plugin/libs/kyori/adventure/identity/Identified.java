package com.jalveza.plugin.libs.kyori.adventure.identity;

import org.jetbrains.annotations.NotNull;

/**
 * Something that can be uniquely identified.
 */
public interface Identified {
  /**
   * Gets the identity of this instance.
   *
   * @return an identity
   */
  @NotNull
  Identity identity();
}
