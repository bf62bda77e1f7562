package com.galnera.printegrator.core.utils;

import com.galnera.printegrator.core.model.User;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Validates a settings user object in order to catch errors
 * before it is saved.
 */
@Component
public class UserValidator {

    @Inject
    private FileUtils fileUtils;

    /**
     * Shared length limit for username and domain; the password has its own limit.
     */
    private static final int MAX_LENGTH = 35;
    /**
     * Upper bound for the polling interval in seconds: 12 × 60 × 60 = 43200.
     */
    private static final int TWELVE_HOURS = 43200;
    private static final int MAX_LENGTH_PASSWORD = 256;

    /**
     * Validate that the entered fields contain valid data.
     * @param inputData Form fields to validate.
     * @param existingUsers List of all users, used to make sure that uniqueness is met.
     */
    public ValidationResult validate(InputData<User> inputData, List<User> existingUsers) {
        // Checks run against a scratch User filled from the form, so a failed validation leaves
        // the real user untouched.
        User tmpUser = new User();
        ValidationResult result = ValidationResult.empty();

        inputData.applyOn(tmpUser);

        // All four checks always run and their errors are collected, so every problem is reported
        // at once.
        result.merge(validateAlias(tmpUser, existingUsers));
        result.merge(validateCredentials(tmpUser));
        result.merge(validateFileWatcher(tmpUser, existingUsers));
        result.merge(validatePrinters(tmpUser));

        return result;
    }

    /**
     * An easy way of validating that an alias is unique or even entered.
     */
    public boolean isUniqueAlias(String alias, List<User> allUsers) {
        // Only the alias check runs here, so the other fields of this new User are ignored.
        ValidationResult result = validateAlias(new User(alias), allUsers);
        return result.isSuccessful();
    }

    private ValidationResult validateAlias(User user, List<User> existingUsers) {
        ValidationResult result = ValidationResult.empty();
        Optional<User> matchingAlias = getByAlias(user.getAlias(), existingUsers);

        // Validate that the alias is unique
        String alias = user.getAlias();
        if (StringUtils.isBlank(alias)) {
            result.addError("User alias is mandatory");
        } else if (matchingAlias.isPresent() && !user.getId().equals(matchingAlias.get().getId())) {
            result.addError("User alias already exists");
        }

        return result;
    }

    private ValidationResult validateCredentials(User user) {
        ValidationResult result = ValidationResult.empty();

        // Validate that the username has a proper value.
        String username = user.getUserName();
        if (StringUtils.isBlank(username)) {
            result.addError("Please enter the username used with Galnera's system");
        } else if (username.length() > MAX_LENGTH) {
            result.addError("Entered username is too long! (Max " + MAX_LENGTH + " characters)");
        }

        // Validate that the domain has a proper value.
        String domain = user.getDomainName();
        if (StringUtils.isBlank(domain)) {
            result.addError("Please enter the domain used with Galnera's system");
        } else if (domain.length() > MAX_LENGTH) {
            result.addError("Entered domain is too long! (Max " + MAX_LENGTH + " characters)");
        }

        // Validate that the password has a proper value.
        String password = user.getPassword();
        if (StringUtils.isBlank(password)) {
            result.addError("Please enter the password used with Galnera's system");
        } else if (password.length() > MAX_LENGTH_PASSWORD) {
            result.addError("Entered password is too long! (Max " + MAX_LENGTH_PASSWORD + " characters)");
        }

        return result;
    }

    private ValidationResult validateFileWatcher(User user, List<User> existingUsers) {
        ValidationResult result = ValidationResult.empty();

        Optional<User> matchingWatchingPath = getByWatchingPath(user.getWatchingPath(), existingUsers);

        // If enabled, do these validations
        if (user.isEnableFileWatcher()) {

            // Validate that the watching path has a proper value.
            String watchingPath = user.getWatchingPath();
            // Only the first failing path check is reported, in this order: blank, taken by
            // another user, missing, not read-writable.
            if (StringUtils.isBlank(watchingPath)) {
                result.addError("Please enter a watching path if you want to enable file watching");
            } else if (matchingWatchingPath.isPresent() && !user.getId().equals(matchingWatchingPath.get().getId())) {
                result.addError("Another user is already watching the selected watching path");
            } else if (!fileUtils.folderExists(watchingPath)) {
                result.addError("The specified watching path does not exist");
            } else if (!fileUtils.isReadWritable(watchingPath)) {
                result.addError("The specified watching path is not read and writable");
            }

            // Validate that the watching interval has a proper value.
            int pollingInterval = user.getPollingIntervalSeconds();
            // The range is inclusive: 3 and 43200 pass, while 2 and 43201 fail.
            if (pollingInterval < 3 || pollingInterval > TWELVE_HOURS) {
                result.addError("Polling interval must be between 3 seconds and 12 hours");
            }

            // Validate that the filename filter is a proper regex string
            String filenameFilter = user.getFilenameFilter();
            // With one argument, isNoneBlank acts as isNotBlank, so a blank filter is treated as
            // no filter and is not compiled.
            if (StringUtils.isNoneBlank(filenameFilter)) {
                try {
                    Pattern.compile(filenameFilter);
                } catch (PatternSyntaxException e) {
                    result.addError("Invalid filename filter. Use plain java regex.");
                }
            }
        }

        return result;
    }

    private ValidationResult validatePrinters(User user) {
        ValidationResult result = ValidationResult.empty();

        // Validate that the preferred label format is set
        if (user.getPreferredLabelFormat() == null) {
            result.addError("Please select a preferred label format");
        }

        // Validate that the document copy location has a proper value.
        String documentCopyLocation = user.getDocumentCopyLocation();
        // The copy location is optional, so only a non-blank value is checked.
        if (StringUtils.isNotBlank(documentCopyLocation)) {
            if (!fileUtils.folderExists(documentCopyLocation)) {
                result.addError("The specified document copy location does not exist");
            } else if (!fileUtils.isReadWritable(documentCopyLocation)) {
                result.addError("The specified document copy location is not read & writable");
            }
        }

        return result;
    }

    private Optional<User> getByAlias(String alias, List<User> existingUsers) {
        // The comparison is exact and case-sensitive, and a null alias matches nobody.
        return existingUsers.stream().filter(user -> alias != null && alias.equals(user.getAlias())).findFirst();
    }

    private Optional<User> getByWatchingPath(String watchingPath, List<User> existingUsers) {
        // Users without a watching path are skipped, so two users without one never clash. Paths
        // are compared as exact text.
        return existingUsers.stream()
                .filter(user -> StringUtils.isNotBlank(user.getWatchingPath()))
                .filter(user -> StringUtils.equals(watchingPath, user.getWatchingPath())).findFirst();
    }
}
