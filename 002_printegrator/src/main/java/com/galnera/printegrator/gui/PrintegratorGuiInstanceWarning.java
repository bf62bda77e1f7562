/*
 * Standalone JavaFX application with no state that exists only to show this dialog.
 */
package com.galnera.printegrator.gui;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

// Shows a warning that another instance is already running, then exits
public class PrintegratorGuiInstanceWarning extends Application {

    @Override
    public void start(Stage primaryStage) throws Exception {

        final Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle("Information");
        alert.setHeaderText("Running instance conflict");
        alert.setContentText("Another instance of ApportConnect is already running! " +
                "Please terminate the existing process before starting a new one.");

        // The primary stage is shown and immediately hidden, so it is never left visible next to
        // the alert.
        primaryStage.show();
        primaryStage.hide();

        // showAndWait blocks until the user closes the dialog, so the platform exits only after
        // that.
        alert.showAndWait();
        Platform.exit();
    }
}
