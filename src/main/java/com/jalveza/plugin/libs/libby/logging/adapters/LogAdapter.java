package com.jalveza.plugin.libs.libby.logging.adapters;

import com.jalveza.plugin.libs.libby.logging.LogLevel;

/**
 * Lets the library log through whatever logger the host platform provides.
 */
public interface LogAdapter {

    /**
     * Logs a message with a log level.
     *
     * @param logLevel The log level
     * @param message  The message
     */
    void log(LogLevel logLevel, String message);

    /**
     * Logs a message with a log level.
     *
     * @param logLevel  The log level
     * @param message   The message
     * @param throwable The throwable
     */
    void log(LogLevel logLevel, String message, Throwable throwable);

}
