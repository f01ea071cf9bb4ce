/*
 * Holds the library version string and the HTTP user agent built from it.
 */
package com.jalveza.plugin.libs.libby;

public class LibbyProperties {

    public static final String VERSION = "1.3.1";
    public static final String HTTP_USER_AGENT = "libby/" + VERSION;

}
