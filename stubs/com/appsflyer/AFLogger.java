package com.appsflyer;

/**
 * Stand-in for the AppsFlyer SDK's log levels.
 */
public class AFLogger {
    public enum LogLevel {
        NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE
    }
}
