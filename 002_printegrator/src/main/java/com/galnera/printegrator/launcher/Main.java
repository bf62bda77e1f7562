package com.galnera.printegrator.launcher;

import com.sun.javafx.application.LauncherImpl;
import com.galnera.printegrator.core.PrintegratorConsole;
import com.galnera.printegrator.gui.PrintegratorGui;
import com.galnera.printegrator.gui.PrintegratorGuiPreloader;
import com.galnera.printegrator.launcher.utils.SingleInstanceChecker;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Main {
    /**
     * Starts the application in headless or GUI mode, unless another instance is already running,
     * in which case the user is warned and nothing is started.
     */
    public static void main(String[] args) {
        // Must run before SingleInstanceChecker is first used, because its lock file path is built
        // from app.root when that class loads.
        setApplicationRoot();

        if (SingleInstanceChecker.noOtherInstancesRunning() == true) {
            if (isHeadlessMode(args)) {
                PrintegratorConsole.startHeadless();
            } else {
                LauncherImpl.launchApplication(PrintegratorGui.class, PrintegratorGuiPreloader.class, args);
            }
        } else { // If there is already a separate instance of the application running
            // Headless runs have no window, so the conflict is reported on stderr.
            if (isHeadlessMode(args)) {
                System.err.println("ApportConnect: Running instance conflict.");
                System.err.println("Another instance of ApportConnect is already running!");
                System.err.println("Please terminate the existing process before starting a new one.");
            } else {
                PrintegratorGui.showSingleInstanceWarning();
            }
        }
    }

    /**
     * Set the property app.root to the application's "program files" root (where .exe, an jars etc are).
     */
    private static void setApplicationRoot() {
        URL mySource = Main.class.getProtectionDomain().getCodeSource().getLocation();
        // The code source is the jar itself, so its parent directory is the application root.
        File applicationRootDirectory = new File(new File(mySource.getPath()).getParent());
        // URL paths are percent-encoded; decoding turns "Program%20Files" into "Program Files".
        System.setProperty("app.root", URLDecoder.decode(applicationRootDirectory.getAbsolutePath(), StandardCharsets.UTF_8));
    }

    /**
     * @return true if the argument -headless is found.
     */
    private static boolean isHeadlessMode(String[] args) {
        // Null args means GUI mode. The flag must match "-headless" exactly.
        return args != null && Arrays.asList(args).contains("-headless");
    }
}
