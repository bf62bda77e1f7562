package com.galnera.printegrator.core.model.constants;

import org.apache.log4j.Level;

/**
 * Minimum log level offered in the program settings; each maps to the log4j level set on the root
 * logger.
 */
public enum LogLevel {
    TRACE(Level.TRACE), DEBUG(Level.DEBUG), INFO(Level.INFO), WARN(Level.WARN), ERROR(Level.ERROR);

    private final Level log4jLevel;

    LogLevel(Level log4jLevel) {
        this.log4jLevel = log4jLevel;
    }

    public Level getLog4jLevel() {
        return log4jLevel;
    }
}
