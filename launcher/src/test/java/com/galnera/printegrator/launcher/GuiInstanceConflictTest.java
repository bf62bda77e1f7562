package com.galnera.printegrator.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Paths;

import javafx.scene.control.ButtonType;

import org.junit.jupiter.api.Test;

/**
 * A second GUI start in the working folder of a running copy shows the conflict popup and ends.
 */
class GuiInstanceConflictTest {

    @Test
    void secondGuiCopyShowsRunningInstanceConflict() throws Exception {
        try (ProgramProcess running = ProgramProcess.headless(Paths.get("").toAbsolutePath())) {
            Thread second = new Thread(() -> Main.main(new String[0]), "second copy");
            second.start();
            Gui.answer("Running instance conflict", ButtonType.OK);
            second.join(30_000);
            assertEquals(Thread.State.TERMINATED, second.getState());
        }
    }
}
