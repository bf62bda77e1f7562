/*
 * Splash screen shown while the main application initialises. Used as the preloader, it receives
 * its own stage in start, which builds a blue box holding the logo and the product name. The stage
 * is kept in a field so handleStateChangeNotification can hide it later. It is hidden once the
 * main application is about to start, which is after init has built the Spring context.
 */
package com.galnera.printegrator.gui;

import javafx.application.Preloader;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class PrintegratorGuiPreloader extends Preloader {
    private Stage preloaderStage;

    @Override
    public void start(Stage primaryStage) {
        preloaderStage = primaryStage;
        // The font is loaded from the classpath before the Text font is created, so the "Open
        // Sans" family name below can resolve to it.
        Font.loadFonts(PrintegratorGui.class.getResourceAsStream("/fonts/OpenSans-Bold.ttf"), 0);
        ImageView imageView = new ImageView();
        imageView.setFitWidth(200);
        // The width is fixed at 200 px, and the height follows the image's aspect ratio.
        imageView.setPreserveRatio(true);
        imageView.setImage(new Image("nshift-logo.png"));
        Text applicationName = new Text("ApportConnect");
        applicationName.setFill(Color.WHITE);
        applicationName.setStyle("-fx-font-weight: bold");
        applicationName.setFont(new Font("Open Sans", 40));
        VBox vbox = new VBox();
        vbox.setStyle("-fx-background-color: #0016A3");
        vbox.setAlignment(Pos.CENTER);
        vbox.getChildren().addAll(imageView, applicationName);

        // A transparent style plus a null scene fill leaves only the blue box visible, with no
        // window decorations. initStyle has to run before the stage is shown.
        preloaderStage.initStyle(StageStyle.TRANSPARENT);
        preloaderStage.setWidth(800);
        preloaderStage.setHeight(300);
        Scene scene = new Scene(vbox);
        scene.setFill(null);

        preloaderStage.setScene(scene);
        preloaderStage.show();
    }

    @Override
    public void handleStateChangeNotification(StateChangeNotification stateChangeNotification) {
        // BEFORE_START arrives after the application's init returns and before its start runs, so
        // the splash covers the context startup and disappears just before the main window is
        // built. Other notification types are ignored.
        if (stateChangeNotification.getType() == StateChangeNotification.Type.BEFORE_START) {
            preloaderStage.hide();
        }
    }
}
