/*
 * Fills the about screen from the configured printegrator.current.version property and the bundled
 * release notes, and wires a link that opens the production new-version address through the
 * application's host services. Its view logic does nothing.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.core.model.constants.GalneraEnv;
import com.galnera.printegrator.core.utils.ContextHolder;
import com.galnera.printegrator.gui.fxview.View;
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import java.util.Scanner;

import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;

import javax.inject.Inject;

import org.springframework.core.env.Environment;

public class AboutView extends View {

    @Inject
    private Environment environment;

    @FXML
    private Label currentVersionText;

    @FXML
    private Hyperlink checkNewVersionLink;

    @FXML
    private Label releaseNotes;


    @Override
    public void initBindings() {

        currentVersionText.setText("Current version: " + environment.getProperty("printegrator.current.version"));
        checkNewVersionLink.setOnAction(e -> ContextHolder.getHostServices().showDocument(GalneraEnv.PRODUCTION.getNewVersionUrl()));
        releaseNotes.setText(readReleaseNotes());
    }


    private String readReleaseNotes() {
        // The \\A delimiter matches only at the start of input, so next() returns the whole
        // resource as one token; try-with-resources closes the scanner and the resource stream it
        // wraps.
        try (Scanner scanner = new Scanner(AboutView.class.getResourceAsStream("/releasenotes.txt"), "UTF-8")) {
            return scanner.useDelimiter("\\A").next();
        }
    }

    @Override
    public ViewLogic getViewLogic() {
        // Nothing on this screen needs logic, so the returned ViewLogic is an empty lambda.
        return () -> {
        };
    }
}
