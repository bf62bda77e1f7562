/*
 * Uses an exclusive lock on "application.processlock", a file resolved against the working
 * directory, to mark that one process is running. The method returns true only when the lock is
 * obtained, and false otherwise.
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

    public static boolean noOtherInstancesRunning() {
        try {
            File file = new File("application.processlock");
            // The file and its lock stay open so the lock is held for the lifetime of the process
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
            // A null result means another process already holds the lock.
            FileLock fileLock = randomAccessFile.getChannel().tryLock();
            if (fileLock != null) {
                return true;
            } else {
                // The lock was not obtained, so there is no reason to keep the file open.
                randomAccessFile.close();
                log.error("Another instance of Galnera ApportConnect is already running. Terminate the existing process before starting a new one.");
            }
        } catch (IOException e) {
            // An I/O failure, such as being unable to create the file, also returns false, so the
            // caller treats it as a conflict.
            log.error("Failed to acquire file lock for single instance checking.");
        }

        return false;
    }
}
