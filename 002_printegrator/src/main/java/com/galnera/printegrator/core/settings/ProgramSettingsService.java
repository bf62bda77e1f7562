/*
 * Holds the single program-wide Settings object, loads it from a JSON file when the bean is
 * created, and pushes its log level and HTTPS proxy values into the running process. Edits arrive
 * as InputData and are first validated against a scratch Settings. Only if that passes are they
 * applied to the held settings, written back to the file, and re-applied to logging and the proxy
 * properties. Results are reported to the user through the attention seeker.
 */
package com.galnera.printegrator.core.settings;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.printegrator.core.model.Settings;
import com.galnera.printegrator.core.utils.AttentionSeeker;
import com.galnera.printegrator.core.utils.FileUtils;
import com.galnera.printegrator.core.utils.InputData;
import com.galnera.printegrator.core.utils.ValidationResult;

import java.io.File;
import java.io.IOException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProgramSettingsService {

    private static final String PROGRAM_SETTINGS_FILE_NAME = "program_settings.json";

    private static final Logger log = LoggerFactory.getLogger(ProgramSettingsService.class);

    /**
     * Starts with a default Settings so getSettings has a value even when the file cannot be read.
     */
    private final ObjectProperty<Settings> loadedSettings = new SimpleObjectProperty<>(new Settings());

    @Inject
    private FileUtils fileUtils;

    @Inject
    private ObjectMapper jsonMapper;

    @Inject
    private AttentionSeeker attentionSeeker;

    /**
     * Returns the held instance itself, not a copy, so changes made through it affect what is
     * later saved and applied.
     */
    public Settings getSettings() {
        return loadedSettings.get();
    }

    public void saveSettings(final InputData<Settings> inputData) {
        // Validation runs on a throwaway Settings, so rejected input never reaches the held
        // settings or the file.
        final ValidationResult validationResult = validate(inputData);

        if (validationResult.isSuccessful()) {
            inputData.applyOn(loadedSettings.get());
            // The private save logs write errors without throwing, so applying the changes and the
            // info message follow whether or not the write succeeded.
            saveSettings();
            applyChanges();

            attentionSeeker.showInfo(null, "Program settings updated");
        } else {
            attentionSeeker.showWarning("Invalid configuration", validationResult.buildErrorMessage());
        }
    }

    private ValidationResult validate(final InputData<Settings> inputData) {
        final ValidationResult validationResult = ValidationResult.empty();
        final Settings settings = new Settings();

        inputData.applyOn(settings);

        // The proxy address and port are checked only when the proxy is enabled. With it enabled,
        // a port of 0 or below is rejected and 1 is accepted.
        if (settings.isEnableProxy()) {
            if (StringUtils.isBlank(settings.getProxyAddress())) {
                validationResult.addError("Please enter the proxy server address");
            }

            if (settings.getProxyPort() < 1) {
                validationResult.addError("Please enter a proxy port (above 0)");
            }
        }

        if (settings.getLogLevel() == null) {
            validationResult.addError("Please select a minimum log level (INFO is default)");
        }

        return validationResult;
    }

    private void applyChanges() {
        applyLoggerSettings();
        applyProxySettings();
    }

    private void applyLoggerSettings() {
        final LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        final Configuration config = ctx.getConfiguration();
        // The empty name selects the root logger config, so the level reaches every logger that
        // inherits from root; updateLoggers makes the change take effect.
        final LoggerConfig loggerConfig = config.getLoggerConfig("");
        final Level level = loadedSettings.get().getLogLevel().getLog4jLevel();

        loggerConfig.setLevel(level);
        ctx.updateLoggers();
    }

    private void applyProxySettings() {
        // Clearing first means turning the proxy off removes values set by an earlier apply. Only
        // the HTTPS properties are touched.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        
        if (loadedSettings.get().isEnableProxy()) {
            System.setProperty("https.proxyHost", loadedSettings.get().getProxyAddress());
            System.setProperty("https.proxyPort", String.valueOf(loadedSettings.get().getProxyPort()));
        }
    }

    @PostConstruct
    private void loadProgramSettings() {
        log.info("Loading program settings from file...");

        try {
            final File programSettingsFile = fileUtils.getFile(PROGRAM_SETTINGS_FILE_NAME);
            loadedSettings.setValue(jsonMapper.readValue(programSettingsFile, Settings.class));
            // Logging and proxy settings are applied only after a successful read. On an
            // IOException the defaults are kept and nothing is applied.
            applyChanges();

            log.info("Done loading program settings from file {}", programSettingsFile.getAbsolutePath());
        } catch (IOException e) {
            log.warn("Could not load program settings! Using default values! Perhaps the file was missing?");
            log.debug("IOException", e);
        }
    }

    private void saveSettings() {
        log.info("Saving program settings to file...");

        try {
            // Write errors are logged and swallowed, so callers cannot tell a failed save from a
            // successful one.
            final File programSettingsFile = fileUtils.getFile(PROGRAM_SETTINGS_FILE_NAME, true);
            jsonMapper.writeValue(programSettingsFile, loadedSettings.get());

            log.info("Saved program settings to file {}", programSettingsFile.getAbsolutePath());
        } catch (IOException e) {
            log.error("Could not write program settings to file! This is bad!");
            log.debug("IOException", e);
        }
    }
}
