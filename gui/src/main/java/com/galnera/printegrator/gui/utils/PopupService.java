/*
 * Shows modal JavaFX dialogs for the AttentionSeeker contract and adds directory and file
 * choosers. Each dialog method builds a fresh dialog, sets its title, header and content, and
 * blocks in showAndWait until the user closes it, so callers must be on the JavaFX application
 * thread. @Primary makes this bean the preferred one when several AttentionSeeker beans exist. The
 * injected FileUtils is used only to check whether a given path can seed a chooser's start
 * location.
 */
package com.galnera.printegrator.gui.utils;

import com.galnera.printegrator.core.utils.AttentionSeeker;
import com.galnera.printegrator.core.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceDialog;
import javafx.scene.control.TextInputDialog;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

@Component
@Primary
public class PopupService implements AttentionSeeker {

    @Inject
    private FileUtils fileUtils;

    @Override
    public void showInfo(String headerText, String contentText) {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle("Information");
        alert.setHeaderText(headerText);
        alert.setContentText(contentText);

        alert.showAndWait();
    }

    @Override
    public void showWarning(String headerText, String contentText) {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle("Warning");
        alert.setHeaderText(headerText);
        alert.setContentText(contentText);

        alert.showAndWait();
    }

    @Override
    public boolean confirmAction(String headerText, String contentText) {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirm action");
        alert.setHeaderText(headerText);
        alert.setContentText(contentText);

        Optional<ButtonType> userSelection = alert.showAndWait();
        // Closing the dialog without pressing a button yields an empty Optional, so only an
        // explicit OK returns true; Cancel or dismissal returns false.
        return userSelection.isPresent() && ButtonType.OK.equals(userSelection.get());
    }

    @Override
    public Optional<String> askForInput(String headerText, String contentText) {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setTitle("Please select");
        dialog.setHeaderText(headerText);
        dialog.setContentText(contentText);

        // Empty when the user cancels; OK with nothing typed gives a present but empty string.
        return dialog.showAndWait();
    }

    @Override
    public <T> Optional<T> askForSelection(String headerText, String contentText, T defaultSelection, List<T> choices) {
        // The default selection is preselected in the list; cancelling yields an empty Optional,
        // as with the text dialog.
        ChoiceDialog<T> dialog = new ChoiceDialog<>(defaultSelection, choices);
        dialog.setTitle("Please select");
        dialog.setHeaderText(headerText);
        dialog.setContentText(contentText);

        return dialog.showAndWait();
    }

    public Optional<String> browseForDirectory(String title, String initialPath) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle(title);

        // Only an existing folder is used as the start location; otherwise the chooser opens at
        // its platform default.
        if (fileUtils.folderExists(initialPath)) {
            File initialFilePath = new File(initialPath);
            directoryChooser.setInitialDirectory(initialFilePath);
        }

        // A new Stage is passed as owner rather than an application window.
        File file = directoryChooser.showDialog(new Stage());
        // A cancelled chooser returns null, which is mapped to an empty Optional.
        return file != null ? Optional.of(file.getAbsolutePath()) : Optional.empty();
    }

    public Optional<File> browseForFile(String title, String initialPath) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle(title);

        // When the initial path names an existing file, the chooser opens in that file's parent
        // folder with the name prefilled, e.g. /tmp/a/b.txt opens in /tmp/a with b.txt filled in.
        if (fileUtils.fileExists(initialPath)) {
            File initialFilePath = new File(initialPath);
            fileChooser.setInitialDirectory(initialFilePath.getParentFile());
            fileChooser.setInitialFileName(initialFilePath.getName());
        }

        File file = fileChooser.showOpenDialog(new Stage());
        return file != null ? Optional.of(file) : Optional.empty();
    }
}
