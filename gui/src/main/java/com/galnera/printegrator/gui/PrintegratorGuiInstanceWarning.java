/*
 * Shows a blocking warning about a second running instance, then ends the JavaFX runtime so that
 * the launch call which started it returns.
 */
package com.galnera.printegrator.gui;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.stage.Stage;

public class PrintegratorGuiInstanceWarning extends Application
{
	@Override
	public void start(Stage primaryStage) throws Exception
	{
		final Alert alert = new Alert(Alert.AlertType.WARNING);
		alert.setTitle("Information");
		alert.setHeaderText("Running instance conflict");
		alert.setContentText("Another instance of Galnera ApportConnect is already running! Please terminate the existing process before starting a new one.");
		primaryStage.show();
		primaryStage.hide();
		// Blocks until the user dismisses the alert.
		alert.showAndWait();
		Platform.exit();
	}
}
