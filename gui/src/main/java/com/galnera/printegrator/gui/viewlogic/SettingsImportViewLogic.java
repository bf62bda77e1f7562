/*
 * Imports user definitions into the user settings service from two kinds of file: a JSON array of
 * User objects and a legacy settings file read as LegacyPrintrSettings. Each kind has a path
 * property, filled by its browse handler or by the view binding it. Each import handler checks
 * that the file exists, asks for confirmation, reads it with Jackson and passes each user to
 * importUser. A read failure shows a warning and yields an empty result, so nothing is imported
 * and no success message follows.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.legacy.LegacyPrintrSettings;
import com.galnera.printegrator.core.settings.UserSettingsService;
import com.galnera.printegrator.core.utils.FileUtils;
import com.galnera.printegrator.gui.utils.PopupService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.ActionEvent;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SettingsImportViewLogic implements ViewLogic {

    private static final Logger log = LoggerFactory.getLogger(SettingsImportViewLogic.class);

    @Inject
    private PopupService popupService;
    @Inject
    private FileUtils fileUtils;
    @Inject
    private ObjectMapper objectMapper;
    @Inject
    private UserSettingsService userSettingsService;

    private final StringProperty userSettingsFilePath = new SimpleStringProperty();
    private final StringProperty printrSettingsFilePath = new SimpleStringProperty();

    @Override
    public void initViewLogic() {
        // Nothing
    }

    public void browseUserSettingsFile(ActionEvent e) {
        // The current path is offered as the starting point; cancelling leaves the path unchanged.
        Optional<File> file = popupService.browseForFile("Browse for user_settings.json file", getUserSettingsFilePath());
        if (file.isPresent()) {
            setUserSettingsFilePath(file.get().getAbsolutePath());
        }
    }

    public void browsePrintrSettingsFile(ActionEvent e) {
        Optional<File> file = popupService.browseForFile("Browse for settings.printr file", getPrintrSettingsFilePath());
        if (file.isPresent()) {
            setPrintrSettingsFilePath(file.get().getAbsolutePath());
        }
    }

    public void onImportUserSettings(ActionEvent e) {
        // Only existence is checked here; unreadable or malformed content is handled later, inside
        // readUsers, after the user has confirmed.
        if (!fileUtils.fileExists(getUserSettingsFilePath())) {
            popupService.showWarning(null, "Can't find the selected file");
        } else {
            if (popupService.confirmAction(null, "Confirm import of user settings? Please note that conflicting user aliases will be numerically modified. All users will have their file watcher disabled to avoid conflicts.")) {
                List<User> users = readUsers();
                // Users are imported one by one in the order the file lists them.
                users.forEach(userSettingsService::importUser);
                // An empty file array, or a read failure, gives an empty list and therefore no
                // confirmation message.
                if (!users.isEmpty()) {
                    popupService.showInfo(null, "Users imported. Please take a look at the imported users, and make sure everything is correct");
                }
            }
        }
    }

    public void onImportPrintrSettings(ActionEvent e) {
        if (!fileUtils.fileExists(getPrintrSettingsFilePath())) {
            popupService.showWarning(null, "Can't find the selected file");
        } else {
            if (popupService.confirmAction(null, "Confirm import of legacy user settings? Please note that conflicting user aliases will be numerically modified. All users will have their file watcher disabled to avoid conflicts.")) {
                LegacyPrintrSettings settings = readPrintrUsers();
                // Each legacy entry is copied into a fresh User via applyOn before import, so the
                // service only ever receives current-model users.
                settings.getUsers().forEach(legacyUser -> {
                    User user = new User();
                    legacyUser.applyOn(user);
                    userSettingsService.importUser(user);
                });
                if (!settings.getUsers().isEmpty()) {
                    popupService.showInfo(null, "Users imported. Please take a look at the imported users, and make sure everything is correct");
                }
            }
        }
    }

    private LegacyPrintrSettings readPrintrUsers() {
        try {
            // Jackson's parse and mapping errors are IOExceptions, so malformed content and
            // unreadable files both land in the catch below.
            return objectMapper.readValue(new File(getPrintrSettingsFilePath()), LegacyPrintrSettings.class);
        } catch (IOException e) {
            popupService.showWarning(null, "Error! Could not read settings.printr! " + e.getMessage());
            log.debug("Stacktrace", e);
            // A default instance stands in for "no users" so the caller's loop and emptiness check
            // run without a special case.
            return new LegacyPrintrSettings();
        }
    }

    private List<User> readUsers() {
        // Type erasure means List.class alone can't tell Jackson the element type; without this
        // collection type the elements would not be mapped to User.
        JavaType collectionType =
                objectMapper.getTypeFactory().constructCollectionType(List.class, User.class);
        try {
            return objectMapper.readValue(new File(getUserSettingsFilePath()), collectionType);
        } catch (IOException e) {
            popupService.showWarning(null, "Error! Could not read user_settings.json! " + e.getMessage());
            log.debug("Stacktrace", e);
            // The empty list keeps the caller's forEach and isEmpty check working unchanged after
            // a failure.
            return new ArrayList<>();
        }
    }

    private String getUserSettingsFilePath() {
        return userSettingsFilePath.get();
    }

    private void setUserSettingsFilePath(String userSettingsFilePath) {
        this.userSettingsFilePath.set(userSettingsFilePath);
    }

    public StringProperty userSettingsFilePathProperty() {
        return userSettingsFilePath;
    }

    private String getPrintrSettingsFilePath() {
        return printrSettingsFilePath.get();
    }

    private void setPrintrSettingsFilePath(String printrSettingsFilePath) {
        this.printrSettingsFilePath.set(printrSettingsFilePath);
    }

    public StringProperty printrSettingsFilePathProperty() {
        return printrSettingsFilePath;
    }
}
