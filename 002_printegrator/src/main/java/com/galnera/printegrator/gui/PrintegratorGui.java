/*
 * JavaFX entry point that starts the Spring context and opens the main window. The launcher calls
 * init first, off the FX thread; init builds the context and publishes it through ContextHolder.
 * start then runs on the FX thread and takes the main view and the version property from that
 * context, so it relies on init having finished. stop and the static shutdown end both the FX
 * platform and the JVM.
 */
package com.galnera.printegrator.gui;

import com.galnera.printegrator.core.utils.ContextHolder;
import com.galnera.printegrator.gui.config.SpringGuiConf;
import com.galnera.printegrator.gui.fxview.MainView;

import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.Environment;

public class PrintegratorGui extends Application {
    private static final Logger log = LoggerFactory.getLogger(PrintegratorGui.class);

    public static final int STAGE_WIDTH = 1100;
    public static final int STAGE_HEIGHT = 600;

    @Override
    public void init() {
        initializeSpringContext();
    }

    @Override
    public void start(Stage primaryStage) {
        buildPrimaryScene(primaryStage);
    }

    private void initializeSpringContext() {
        // Only the first raw argument is examined. A value such as "dev=test" sets the system
        // property printegrator.environments to "test" before the context is created, so
        // configuration read during context startup can see it.
        List<String> parameters = getParameters().getRaw();
        if(parameters.size() > 0 && parameters.get(0).startsWith("dev=")) {
            String printegratorEnvironments = parameters.get(0).substring(4);
            System.setProperty("printegrator.environments", printegratorEnvironments);
        }

        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringGuiConf.class);
        // The hook closes the context when the JVM ends, including through System.exit in
        // shutdown.
        context.registerShutdownHook();
        ContextHolder.setApplicationContext(context);
        ContextHolder.setHostServices(getHostServices());
        // With implicit exit on, closing the last window ends the FX application, and JavaFX then
        // calls stop.
        Platform.setImplicitExit(true);
    }

    private void buildPrimaryScene(Stage primaryStage) {
        final Scene primaryScene = buildPrimaryScene();
        final String appTitle = buildTitle();
        final Image appIcon = buildAppIcon();

        primaryStage.setMinWidth(STAGE_WIDTH);
        primaryStage.setMinHeight(STAGE_HEIGHT);
        primaryStage.setScene(primaryScene);
        primaryStage.setTitle(appTitle);
        primaryStage.getIcons().add(appIcon);
        primaryStage.show();
    }

    @Override
    public void stop() {
        shutdown();
    }

    public static void shutdown() {
        Platform.exit();
        // System.exit ends the JVM even if threads started by the context are still running; the
        // registered shutdown hook then closes the context.
        System.exit(0);
    }

    private Image buildAppIcon() {
        return new Image("nshift-icon.png");
    }

    private String buildTitle() {
        Environment environment = ContextHolder.getBean(Environment.class);
        String versionString = environment.getProperty("printegrator.current.version");
        return "ApportConnect - " + versionString;
    }

    private Scene buildPrimaryScene() {
        MainView mainViewInstance = ContextHolder.getBean(MainView.class);
        // The FXML root is cast to Parent, and the scene opens at the stage's minimum size.
        Scene scene = new Scene((Parent) mainViewInstance.getFxmlView(), STAGE_WIDTH, STAGE_HEIGHT);
        scene.getStylesheets().add("printegrator.css");

        return scene;
    }

    public static void showSingleInstanceWarning() {
        // Application.launch may run only once per JVM, so this is for a process that does not
        // launch the main window.
        launch(PrintegratorGuiInstanceWarning.class);
    }

}
