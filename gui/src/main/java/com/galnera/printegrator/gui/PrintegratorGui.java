/*
 * Boots the JavaFX desktop client: start builds the Spring context from SpringGuiConf and
 * publishes it and the host services through ContextHolder. It then assembles the main window from
 * the MainView bean, a version-stamped title and an icon. ContextHolder must be filled before
 * buildPrimaryScene and buildTitle run, since both look beans up through it. Closing the last
 * window, or calling shutdown, ends the whole JVM.
 */
package com.galnera.printegrator.gui;

import com.galnera.printegrator.core.utils.ContextHolder;
import com.galnera.printegrator.gui.config.SpringGuiConf;
import com.galnera.printegrator.gui.fxview.MainView;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;

public class PrintegratorGui extends Application
{
	public static void startWithGui(String[] mainArgs)
	{
		launch(mainArgs);
	}

	public void start(Stage primaryStage) throws Exception
	{
		final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringGuiConf.class);
		// Lets the System.exit in shutdown close the context and its beans.
		context.registerShutdownHook();
		ContextHolder.setApplicationContext(context);
		ContextHolder.setHostServices(getHostServices());
		Platform.setImplicitExit(true);
		final Scene primaryScene = buildPrimaryScene();
		final String appTitle = buildTitle();
		final Image appIcon = buildAppIcon();
		primaryStage.setMinWidth(750);
		primaryStage.setMinHeight(350);
		primaryStage.setScene(primaryScene);
		primaryStage.setTitle(appTitle);
		primaryStage.getIcons().add(appIcon);
		primaryStage.show();
	}

	@Override
	public void stop() throws Exception
	{
		shutdown();
	}

	public static void shutdown()
	{
		Platform.exit();
		System.exit(0);
	}

	private Image buildAppIcon()
	{
		return new Image("galnera-icon.png");
	}

	private String buildTitle()
	{
		final Environment environment = ContextHolder.getBean(Environment.class);
		final String versionString = environment.getProperty("printegrator.current.version");
		return "Galnera ApportConnect - " + versionString;
	}

	private Scene buildPrimaryScene()
	{
		final MainView mainViewInstance = ContextHolder.getBean(MainView.class);
		// Scene needs a Parent, so the root node of the main FXML must be one or this cast fails.
		final Scene scene = new Scene((Parent) mainViewInstance.getView());
		scene.getStylesheets().add("printegrator.css");
		return scene;
	}

	/**
	 * Display a warning saying instance was already found, and exit.
	 */
	public static void showSingleInstanceWarning()
	{
		// Application.launch works once per JVM, so a run uses either this or startWithGui, never
		// both.
		Application.launch(PrintegratorGuiInstanceWarning.class);
	}
}
