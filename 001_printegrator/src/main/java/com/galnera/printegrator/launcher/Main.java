/*
 * Decides how the program starts: it first claims the single-process lock, then either runs
 * console mode or launches the JavaFX GUI with its preloader, based on a "-headless" argument. If
 * the lock is taken, it reports the conflict on stderr in headless mode and through a GUI warning
 * otherwise.
 */
package com.galnera.printegrator.launcher;

import com.sun.javafx.application.LauncherImpl;
import com.galnera.printegrator.core.PrintegratorConsole;
import com.galnera.printegrator.gui.PrintegratorGui;
import com.galnera.printegrator.gui.PrintegratorGuiPreloader;
import com.galnera.printegrator.launcher.utils.SingleInstanceChecker;

import java.util.Arrays;

public class Main {
    public static void main(String[] args) {
        // The lock is checked before the mode is chosen, so a headless start is refused too.
        if (SingleInstanceChecker.noOtherInstancesRunning()) {
            if (isHeadlessMode(args)) {
                PrintegratorConsole.startHeadless();
            } else {
                LauncherImpl.launchApplication(PrintegratorGui.class, PrintegratorGuiPreloader.class, args);
            }
        } else {
            if (isHeadlessMode(args)) {
                System.err.println("Galnera ApportConnect: Running instance conflict.");
                System.err.println("Another instance of Galnera ApportConnect is already running!");
                System.err.println("Please terminate the existing process before starting a new one.");
            } else {
                PrintegratorGui.showSingleInstanceWarning();
            }
        }
    }

    /**
     * Only an exact "-headless" matches, so "--headless" or "-HEADLESS" start the GUI, and null
     * args mean GUI.
     */
    private static boolean isHeadlessMode(String[] args) {
        return args != null && Arrays.asList(args).contains("-headless");
    }
}
