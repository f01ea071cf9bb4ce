package com.jalveza.plugin.libs.kyori.adventure;

/**
 * Constants used to refer to the text library.
 */
public final class Adventure {
  /**
   * The namespace used by adventure.
   */
  public static final String NAMESPACE = "adventure";

  /**
   * Only holds constants, so it is never instantiated.
   */
  private Adventure() {
  }
}
