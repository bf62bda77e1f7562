/*
 * Asks the operating system's file browser to show a given path: Explorer with /select on Windows,
 * open -R on macOS and Nautilus on Linux, and nothing on other systems.
 */
package com.galnera.printegrator.gui.utils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileRevealer {

    private static final Logger log = LoggerFactory.getLogger(FileRevealer.class);

    public static void highlightFile(final String filePath) {
        try {
            final File file = new File(filePath);
            if (SystemUtils.IS_OS_WINDOWS) {
                Runtime.getRuntime().exec("Explorer /select," + file.toURI());
            } else if (SystemUtils.IS_OS_MAC) {
                new ProcessBuilder("open", "-R", file.getAbsolutePath()).start();
            } else if (SystemUtils.IS_OS_LINUX) {
                Runtime.getRuntime().exec("nautilus " + file.toURI());
            }
        } catch (IOException e) {
            log.warn("Could not display file in browser, error: " + e.getMessage());
            log.debug("Error", e);
        }
    }
}
