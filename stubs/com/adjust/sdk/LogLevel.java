// Stand-in for the Adjust attribution service's log levels.
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Adjust defines more levels.
     */
    VERBOSE
}
