/*
 * The two server kinds that EnvironmentDetector.detect can return.
 */
package com.jalveza.plugin.utils;

public enum EnvironmentType {
    BACKEND, PROXY;
}
