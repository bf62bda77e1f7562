package com.galnera.printegrator.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnera.printegrator.core.history.IntegrationHistoryService;
import com.galnera.printegrator.gui.fxview.MainView;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.scene.control.MenuItem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Exit menu item ends the whole program, so the GUI runs in its own JVM, driven by main below.
 */
class GuiExitTest {

    @TempDir
    Path folder;

    /** Starts the GUI, waits for the first integration history row, then picks File, Exit. */
    public static void main(String[] args) throws Exception {
        Gui.start();
        Gui.until(() -> !Gui.bean(IntegrationHistoryService.class).getHistoryItems().isEmpty(), "a history row");
        Gui.click((MenuItem) Gui.control(Gui.bean(MainView.class), "menuItemExit"));
        Thread.sleep(30_000);
    }

    @Test
    void exitMenuItemEndsTheProgramAndSavesTheHistories() throws Exception {
        Path watched = StandIns.workingFolder(folder, "ZPL");
        Files.writeString(watched.resolve("orders.txt"), "1001;0150;Oslo;NO;5003;Bergen;NO;PK:2.5:30x20x10\n");
        try (ProgramProcess program = new ProgramProcess(folder, GuiExitTest.class)) {
            assertEquals(0, program.waitForExit());
            program.await("Saving integration history to file");
        }
        assertTrue(Files.readString(folder.resolve("integration_history.json")).contains("orders.txt"));
        assertTrue(Files.exists(folder.resolve("printing_history.json")));
    }
}
