/*
 * Decides once, when the class loads, whether another process already holds an exclusive lock on a
 * file in the app.root directory, and answers that through a static query. The lock is kept in a
 * static field, and app.root must be set before first use.
 */
package com.galnera.printegrator.launcher.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SingleInstanceChecker {
    private static final Logger log = LoggerFactory.getLogger(SingleInstanceChecker.class);
    private static FileLock fileLock;
    private static boolean applicationIsRunning;

    /**
     * Built during class initialization; if app.root is unset, the path starts with the text null.
     */
    public static final String LOCK_FILE = System.getProperty("app.root") + "/application.processlock";

    static {
        try {
            applicationIsRunning = false;
            File file = new File(LOCK_FILE);
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            // tryLock does not wait; it returns null when another process holds the lock.
            fileLock = randomAccessFile.getChannel().tryLock();

            if (fileLock == null) {
                // Another process already holds the lock on the processlock file
                applicationIsRunning = true;
            }
        } catch (IOException e) {
            // The flag stays false here, so noOtherInstancesRunning still returns true.
            log.error("Failed to acquire file lock for single instance checking.");
        }
    }

    private SingleInstanceChecker() {
        // Prevent instantiation
    }

    public static boolean noOtherInstancesRunning() {
        if (applicationIsRunning) {
            log.error("Another instance of ApportConnect is already running. Terminate the existing process before starting a new one.");
            return false;
        }
        return true;
    }
}
