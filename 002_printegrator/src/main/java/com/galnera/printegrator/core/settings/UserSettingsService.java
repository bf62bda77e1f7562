/*
 * Keeps the configured users in an observable list, loads it from a JSON array file when the bean
 * is created, and rewrites the whole list to that file after saves and deletes. Users are added by
 * prompting for a unique alias, imported with a fresh id and alias, edited through validated
 * InputData, or deleted after confirmation. Saves, imports and deletes are announced through
 * UserChanges. Lookups go by alias and return the first match.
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

    private static final String USER_SETTINGS_FILE_NAME = "user_settings.json";

    private static final Logger log = LoggerFactory.getLogger(UserSettingsService.class);

    /**
     * A JavaFX observable list that is the only in-memory copy of the users; every file write
     * serializes it whole.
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
     * Returns empty when the prompt is cancelled. The new user is added to the list but is neither
     * announced nor written to the file here; a later save or delete writes it along with the
     * rest.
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
        boolean confirmedDelete = attentionSeeker.confirmAction("Delete user",
                "Are you absolutely sure you want to delete this user?");

        // Nothing happens unless the action is confirmed. An unknown alias is ignored without
        // notice, and the file is rewritten only after an actual removal.
        if (confirmedDelete) {
            final User userToDelete = getUserByAlias(alias);
            if (userToDelete != null) {
                availableUsers.remove(userToDelete);
                UserChanges.userDeleted(userToDelete);

                log.info("User {} deleted", alias);
                saveSettings();
            }
        }
    }

    /**
     * Builds a new wrapper around the live list on each call, so it reflects later additions and
     * removals.
     */
    public ReadOnlyListWrapper<User> getAllUsers() {
        return new ReadOnlyListWrapper<>(availableUsers);
    }

    public User getUserByAlias(final String alias) {
        // StringUtils.equals is null-safe, so a null alias matches a user whose alias is null.
        // Returns null when nothing matches.
        return getUser(user -> StringUtils.equals(alias, user.getAlias()));
    }

    private User getUser(final Predicate<User> withPredicate) {
        return availableUsers.stream()
                .filter(withPredicate)
                .findFirst()
                .orElse(null);
    }

    public void importUser(final User userToImport) {
        // The search for a free alias starts at suffix 2.
        final String alias = findNewUserAlias(userToImport.getAlias(), 2);
        userToImport.setId(UUID.randomUUID().toString());
        userToImport.setAlias(alias);
        userToImport.setEnableFileWatcher(false);

        // Default to ZPL when the imported user has no label format
        if (userToImport.getPreferredLabelFormat() == null) {
            userToImport.setPreferredLabelFormat(LabelFormat.ZPL);
        }

        // The imported user is announced but not written to the file here; any later save or
        // delete writes the whole list, including it.
        availableUsers.add(userToImport);
        UserChanges.userUpdated(userToImport);
    }

    /**
     * Appends to the already suffixed alias. If "shop" and "shop(2)" both exist, the tries are
     * "shop(2)" and then "shop(2)(3)", which is returned if free.
     */
    private String findNewUserAlias(final String alias, final int num) {
        if (getUserByAlias(alias) != null) {
            return findNewUserAlias(alias + "(" + num + ")", num + 1);
        }
        return alias;
    }

    public boolean saveUser(final InputData<User> inputData, final User userToUpdate) {
        // On failure the user object is left untouched and false is returned. On success it is
        // changed in place, announced, and the whole list is saved.
        final ValidationResult validationResult = userValidator.validate(inputData, getAllUsers());

        if (!validationResult.isSuccessful()) {
            attentionSeeker.showWarning("Invalid user", validationResult.buildErrorMessage());
            return false;
        }

        inputData.applyOn(userToUpdate);
        UserChanges.userUpdated(userToUpdate);

        log.info("User {} updated", userToUpdate.getAlias());
        saveSettings();

        attentionSeeker.showInfo(null, String.format("User %s saved successfully", userToUpdate.getAlias()));
        return true;
    }

    /**
     * Re-prompts recursively until a unique alias is given or the dialog returns empty. That empty
     * result passes back up unchanged.
     */
    private Optional<String> getNewUserAlias(final String promptMessage) {
        final Optional<String> newUserAlias = attentionSeeker.askForInput("Add new user", promptMessage);

        if (newUserAlias.isPresent()) {
            final boolean uniqueAlias = userValidator.isUniqueAlias(newUserAlias.get(), getAllUsers());
            if (!uniqueAlias) {
                return getNewUserAlias("The given alias was not unique! Please enter a different one:");
            }
        }

        return newUserAlias;
    }


    @PostConstruct
    private void loadUserSettings() {
        log.info("Loading user settings from file...");

        try {
            final File userSettingsFile = fileUtils.getFile(USER_SETTINGS_FILE_NAME);

            // The file must hold a JSON array of users. Anything else ends in the IOException
            // branch with the list left empty.
            final JavaType collectionType = jsonMapper.getTypeFactory().constructCollectionType(List.class, User.class);
            final List<User> users = jsonMapper.readValue(userSettingsFile, collectionType);
            availableUsers.addAll(users);

            log.info("Done loading {} user settings from file {}", users.size(), userSettingsFile.getAbsolutePath());
        } catch (IOException e) {
            log.warn("Could not load user settings! Perhaps the file was missing?");
            log.debug("IOException", e);
        }
    }

    private void saveSettings() {
        try {
            final File userSettingsFile = fileUtils.getFile(USER_SETTINGS_FILE_NAME, true);
            // The whole list is written each time. Write errors are logged but not thrown, so
            // callers carry on as if the save succeeded.
            jsonMapper.writeValue(userSettingsFile, availableUsers);

            log.info("Saved {} user settings to file {}", availableUsers.size(), userSettingsFile.getAbsolutePath());
        } catch (IOException e) {
            log.error("Could not write user settings to file!");
            log.debug("IOException", e);
        }
    }
}
