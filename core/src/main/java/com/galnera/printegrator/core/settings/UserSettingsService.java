/*
 * Manages the observable list of users: it is loaded from a JSON file at startup and written back
 * in full after a confirmed delete or a successful save. Adding a user asks for an alias through
 * dialogs, repeating until it is unique or the dialog is cancelled. Importing renames the user to
 * a free alias, gives it a new id, turns its file watcher off and defaults its label format to
 * ZPL. Updates and deletes are published through UserChanges, which the file polling scheduler
 * uses to restart or stop that user's poller.
 */
package com.galnera.printegrator.core.settings;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.printegrator.core.events.UserChanges;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.constants.LabelFormat;
import com.galnera.printegrator.core.utils.AttentionSeeker;
import com.galnera.printegrator.core.utils.FileUtils;
import com.galnera.printegrator.core.utils.InputData;
import com.galnera.printegrator.core.utils.UserValidator;
import com.galnera.printegrator.core.utils.ValidationResult;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserSettingsService {

    public static final String SETTINGS_FILE_NAME = "user_settings.json";

    private static final Logger log = LoggerFactory.getLogger(UserSettingsService.class);

    /**
     * A JavaFX observable list, so views bound to it see additions and removals directly.
     */
    private final ObservableList<User> availableUsers = FXCollections.observableArrayList();
    @Inject
    private ObjectMapper jsonMapper;
    @Inject
    private FileUtils fileUtils;
    @Inject
    private UserValidator userValidator;
    @Inject
    private AttentionSeeker attentionSeeker;

    /**
     * Returns empty if the alias dialog is cancelled; otherwise the new user is added to the list
     * but not published or written to file here.
     */
    public Optional<User> addNewUser() {

        final Optional<String> newUserAlias = getNewUserAlias("Enter a unique alias for the new user:");

        if (newUserAlias.isPresent()) {
            final User user = new User(newUserAlias.get());
            availableUsers.add(user);

            return Optional.of(user);
        }

        return Optional.empty();
    }

    public void deleteUser(final String alias) {

        final boolean confirmedDelete = attentionSeeker.confirmAction("Delete user", "Are you absolutely sure you want to delete this user?");

        if (confirmedDelete) {

            // Looked up only after confirmation; an alias with no matching user does nothing.
            final User userToDelete = getUserByAlias(alias);

            if (userToDelete != null) {

                availableUsers.remove(userToDelete);

                // Notify subscribers about the deleted user

                UserChanges.userDeleted(userToDelete);

                saveSettings();
            }
        }
    }

    public ReadOnlyListWrapper<User> getAllUsers() {
        // Wraps the live list rather than copying it, so the result reflects later changes.
        return new ReadOnlyListWrapper<>(availableUsers);
    }

    public User getUserByAlias(String alias) {
        // StringUtils.equals is null-safe; returns the first user with that alias, or null if none
        // matches.
        return getUser(u -> StringUtils.equals(alias, u.getAlias()));
    }

    private User getUser(final Predicate<User> withPredicate) {
        return availableUsers.stream()
                .filter(withPredicate)
                .findFirst()
                .orElse(null);
    }

    public void importUser(final User userToImport) {

        // Appends a numbered suffix until the alias is free, and suffixes stack, e.g. if "Shop"
        // and "Shop(2)" both exist the result is "Shop(2)(3)".
        final String alias = findNewUserAlias(userToImport.getAlias(), 2);
        userToImport.setId(UUID.randomUUID().toString());
        userToImport.setAlias(alias);
        // With the watcher off, the update event below cannot make the scheduler start a poller
        // for the imported user.
        userToImport.setEnableFileWatcher(false);

        if (userToImport.getPreferredLabelFormat() == null) {
            userToImport.setPreferredLabelFormat(LabelFormat.ZPL);
        }

        availableUsers.add(userToImport);

        UserChanges.userUpdated(userToImport);
    }

    private String findNewUserAlias(final String alias, final int num) {

        final User existingUser = getUserByAlias(alias);

        if (existingUser != null) {
            return findNewUserAlias(alias + "(" + num + ")", num + 1);
        } else {
            return alias;
        }
    }

    public boolean saveUser(final InputData<User> inputData, User userToUpdate) {

        // On failure the target user is left untouched and nothing is published or saved.
        final ValidationResult validationResult = userValidator.validate(inputData, getAllUsers());
        if (!validationResult.isSuccessful()) {

            attentionSeeker.showWarning("Invalid user", validationResult.buildErrorMessage());
            return false;

        } else {

            // Input is copied onto the given user object in place.
            inputData.applyOn(userToUpdate);

            // Published before writing the file, so a poller restart happens even if saving fails.
            UserChanges.userUpdated(userToUpdate);

            saveSettings();

            attentionSeeker.showInfo(null, String.format("User %s saved successfully", userToUpdate.getAlias()));
            return true;
        }
    }

    private Optional<String> getNewUserAlias(final String promptMessage) {

        final Optional<String> newUserAlias = attentionSeeker.askForInput("Add new user", promptMessage);

        if (newUserAlias.isPresent()) {

            final boolean uniqueAlias = userValidator.isUniqueAlias(newUserAlias.get(), getAllUsers());

            if (!uniqueAlias) {
                // Re-prompts with a different message; a cancel at any prompt returns empty
                // through the recursion.
                return getNewUserAlias("The given alias was not unique! Please enter a different one:");
            }
        }

        return newUserAlias;
    }

    @PostConstruct
    private void loadSettings() {
        log.info("Loading user settings from file...");
        try {
            final File settingsFile = fileUtils.getFile(SETTINGS_FILE_NAME);

            final JavaType collectionType = jsonMapper.getTypeFactory().constructCollectionType(List.class, User.class);
            final List<User> users = jsonMapper.readValue(settingsFile, collectionType);

            // Loaded users are appended to the list, which is empty at this point since loading
            // runs once after injection.
            users.forEach(availableUsers::add);

        } catch (final IOException e) {
            log.warn("Could not load user settings! Perhaps the file was missing?");
            log.debug("IOException", e);
        }

        log.info("Done loading user settings from file");
    }

    private void saveSettings() {
        try {
            final File settingsFile = fileUtils.getFile(SETTINGS_FILE_NAME, true);
            // The full list is written, so the file always mirrors the list as it stands at save
            // time.
            jsonMapper.writeValue(settingsFile, availableUsers);

            log.info("Saved user settings to file");
        } catch (final IOException e) {
            log.error("Could not write user settings to file! This is bad!");
            log.debug("IOException", e);
        }
    }
}
