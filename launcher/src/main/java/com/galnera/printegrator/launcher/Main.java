/*
 * Starts the program only if no other instance holds the process lock, picking console or GUI mode
 * from the arguments; a blocked launch warns only in GUI mode.
 */
package com.galnera.printegrator.launcher;

import com.galnera.printegrator.core.PrintegratorConsole;
import com.galnera.printegrator.gui.PrintegratorGui;
import com.galnera.printegrator.launcher.utils.SingleInstanceChecker;

import java.util.stream.Stream;

public class Main {
    public static void main(String[] args) {
        if (SingleInstanceChecker.noOtherInstancesRunning()) {
            if (isHeadlessMode(args)) {
                PrintegratorConsole.startHeadless(args);
            } else {
                PrintegratorGui.startWithGui(args);
            }
        } else if (!isHeadlessMode(args)) {
            PrintegratorGui.showSingleInstanceWarning();
        }
    }

    private static boolean isHeadlessMode(String[] args) {
        // Null arguments mean GUI mode; the match is exact and case-sensitive.
        return args != null && Stream.of(args).anyMatch(arg -> ("-headless".equals(arg)));
    }
}
