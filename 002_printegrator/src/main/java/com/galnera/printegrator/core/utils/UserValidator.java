/*
 * Validates a user's settings before they are stored, covering alias uniqueness, credentials, file
 * watching and printer options. validate copies the input onto a fresh User and runs the four
 * checks on that copy. It merges the errors from all four, so every problem is reported together
 * rather than stopping at the first. The uniqueness checks search the supplied list of existing
 * users and ignore a match with the same id, which lets a user be saved again with its own alias
 * or watching path. The injected FileUtils answers whether folders exist and are read/writable.
 */
package com.galnera.printegrator.core.utils;

import com.galnera.printegrator.core.model.User;

import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class UserValidator {

    @Inject
    private FileUtils fileUtils;

    /**
     * Shared limit for the username and the domain name.
     */
    private static final int MAX_LENGTH = 35;

    /**
     * Upper bound of the polling interval in seconds: 12 × 60 × 60 = 43200.
     */
    private static final int TWELVE_HOURS = 43200;

    private static final int MAX_LENGTH_PASSWORD = 256;

    public ValidationResult validate(InputData<User> inputData, List<User> existingUsers) {

        User tmpUser = new User();
        ValidationResult result = ValidationResult.empty();

        inputData.applyOn(tmpUser);

        result.merge(validateAlias(tmpUser, existingUsers));
        result.merge(validateCredentials(tmpUser));
        result.merge(validateFileWatcher(tmpUser, existingUsers));
        result.merge(validatePrinters(tmpUser));

        return result;
    }

    /**
     * Reuses the full alias rule, so a blank alias also makes this return false.
     */
    public boolean isUniqueAlias(String alias, List<User> allUsers) {
        ValidationResult result = validateAlias(new User(alias), allUsers);
        return result.isSuccessful();
    }

    private ValidationResult validateAlias(User user, List<User> existingUsers) {

        ValidationResult result = ValidationResult.empty();

        Optional<User> matchingAlias = getByAlias(user.getAlias(), existingUsers);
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

        String username = user.getUserName();
        // The three fields are checked independently, so up to three errors can be added here.
        // Blank covers null, empty and whitespace-only values, and the length limit is tested only
        // on non-blank values.
        if (StringUtils.isBlank(username)) {
            result.addError("Please enter the username used with nShift's system");
        } else if (username.length() > MAX_LENGTH) {
            result.addError("Entered username is too long! (Max " + MAX_LENGTH + " characters)");
        }

        String domain = user.getDomainName();
        if (StringUtils.isBlank(domain)) {
            result.addError("Please enter the domain used with nShift's system");
        } else if (domain.length() > MAX_LENGTH) {
            result.addError("Entered domain is too long! (Max " + MAX_LENGTH + " characters)");
        }

        String password = user.getPassword();
        if (StringUtils.isBlank(password)) {
            result.addError("Please enter the password used with nShift's system");
        } else if (password.length() > MAX_LENGTH_PASSWORD) {
            result.addError("Entered password is too long! (Max " + MAX_LENGTH_PASSWORD + " characters)");
        }

        return result;
    }

    private ValidationResult validateFileWatcher(User user, List<User> existingUsers) {

        ValidationResult result = ValidationResult.empty();
        Optional<User> matchingWatchingPath = getByWatchingPath(user.getWatchingPath(), existingUsers);

        // When watching is disabled, every check below is skipped, so the path, interval and
        // filter are then accepted whatever they hold.
        if (user.isEnableFileWatcher()) {
            String watchingPath = user.getWatchingPath();

            // Only the first failing path check in this chain is reported, and the folder must
            // exist before its permissions are tested.
            if (StringUtils.isBlank(watchingPath)) {
                result.addError("Please enter a watching path if you want to enable file watching");
            } else if (matchingWatchingPath.isPresent() && !user.getId().equals(matchingWatchingPath.get().getId())) {
                result.addError("Another user is already watching the selected watching path");
            } else if (!fileUtils.folderExists(watchingPath)) {
                result.addError("The specified watching path does not exist");
            } else if(!fileUtils.isReadWritable(watchingPath)) {
                result.addError("The specified watching path is not read and writable");
            }

            int pollingInterval = user.getPollingIntervalSeconds();
            // The inclusive range is 3 to 43200 seconds: 2 and 43201 fail, while 3 and 43200 pass.
            // It is checked even if the path check already failed.
            if (pollingInterval < 3 || pollingInterval > TWELVE_HOURS) {
                result.addError("Polling interval must be between 3 seconds and 12 hours");
            }

            String filenameFilter = user.getFilenameFilter();
            // With one argument, isNoneBlank is a not-blank test, so an empty filter skips the
            // regex check. Compiling only proves the syntax; the compiled pattern is discarded.
            if(StringUtils.isNoneBlank(filenameFilter)) {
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

        if(user.getPreferredLabelFormat() == null) {
            result.addError("Please select a preferred label format");
        }

        String documentCopyLocation = user.getDocumentCopyLocation();
        // The copy location is optional; when it is given, it must exist and then be
        // read/writable, and only the first failure is reported.
        if(StringUtils.isNotBlank(documentCopyLocation)) {
            if (!fileUtils.folderExists(documentCopyLocation)) {
                result.addError("The specified document copy location does not exist");
            } else if (!fileUtils.isReadWritable(documentCopyLocation)) {
                result.addError("The specified document copy location is not read & writable");
            }
        }

        return result;
    }

    private Optional<User> getByAlias(String alias, List<User> existingUsers) {
        return existingUsers.stream()
                .filter(user -> StringUtils.equals(alias, user.getAlias()))
                .findFirst();
    }

    /**
     * Users with a blank watching path are dropped first, so two users without paths never clash.
     * The match is exact string equality, so the same folder spelled differently is not detected.
     */
    private Optional<User> getByWatchingPath(String watchingPath, List<User> existingUsers) {
        return existingUsers.stream()
                .filter(user -> StringUtils.isNotBlank(user.getWatchingPath()))
                .filter(user -> StringUtils.equals(watchingPath, user.getWatchingPath()))
                .findFirst();
    }
}
