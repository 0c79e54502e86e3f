// Stand-in for the Adjust SDK's log levels (not the project's own code).
package com.adjust.sdk;

public enum LogLevel {
    /**
     * Holds only two of the Adjust SDK's log levels.
     */
    VERBOSE, SUPRESS
}
