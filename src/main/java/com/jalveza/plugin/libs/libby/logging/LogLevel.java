package com.jalveza.plugin.libs.libby.logging;

/**
 * Declared from least to most severe, so ordinal order follows severity.
 */
public enum LogLevel {

    /**
     * Log Level debug.
     */
    DEBUG,

    /**
     * Log Level info.
     */
    INFO,

    /**
     * Log Level warn.
     */
    WARN,

    /**
     * Log Level error.
     */
    ERROR

}
