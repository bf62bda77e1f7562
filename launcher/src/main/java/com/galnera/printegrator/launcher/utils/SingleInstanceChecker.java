/*
 * Decides whether this process is the only running instance by taking an exclusive lock on a file
 * in the working directory. On success the file and lock stay in static fields, so the lock lasts
 * until the process ends; otherwise the file is closed and false is returned.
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

    // Kept open for the lifetime of the process so the lock stays held.
    private static RandomAccessFile lockFile;
    private static FileLock lock;

    private SingleInstanceChecker() {
    }

    public static boolean noOtherInstancesRunning() {
        try {
            File file = new File("application.processlock");
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            // tryLock returns null without waiting when another process holds the lock.
            FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
                lockFile = randomAccessFile;
                lock = fileLock;
                return true;
            }
            randomAccessFile.close();
            log.error("Another instance of Galnera ApportConnect is already running. Terminate the existing process before starting a new one.");
        } catch (IOException e) {
            log.error("Failed to acquire file lock for single instance checking.", e);
        }
        return false;
    }
}
