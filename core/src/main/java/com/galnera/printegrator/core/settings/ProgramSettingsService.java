/*
 * Holds the program-wide settings, loading them from a JSON file at startup and applying them to
 * the running process as the root log4j level and the HTTPS proxy system properties. Submitted
 * input is first checked on a scratch Settings object; only if it passes is it copied onto the
 * loaded instance, written to the file, applied and confirmed to the user, otherwise the collected
 * errors are shown as a warning. If the file cannot be read, the default Settings stay in place
 * and nothing is applied.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProgramSettingsService {

    public static final String SETTINGS_FILE_NAME = "program_settings.json";

    private static final Logger log = LoggerFactory.getLogger(ProgramSettingsService.class);

    /**
     * Starts as a default Settings, so getSettings has a value even when loading from file fails.
     */
    private final ObjectProperty<Settings> loadedSettings = new SimpleObjectProperty<>(new Settings());

    @Inject
    private FileUtils fileUtils;
    @Inject
    private ObjectMapper jsonMapper;
    @Inject
    private AttentionSeeker attentionSeeker;

    public Settings getSettings() {
        return loadedSettings.get();
    }

    public void saveSettings(final InputData<Settings> inputData) {

        final ValidationResult validationResult = validate(inputData);
        if (validationResult.isSuccessful()) {
            // Input is applied onto the existing instance, so callers already holding it through
            // getSettings see the new values.
            inputData.applyOn(loadedSettings.get());
            saveSettings();
            applyChanges();

            attentionSeeker.showInfo(null, "Program settings updated");
        } else {
            attentionSeeker.showWarning("Invalid configuration", validationResult.buildErrorMessage());
        }
    }

    private ValidationResult validate(final InputData<Settings> inputData) {
        final ValidationResult result = ValidationResult.empty();
        // A fresh object is used so that invalid input never touches the loaded settings.
        final Settings settings = new Settings();

        inputData.applyOn(settings);

        // Proxy address and port are only checked when the proxy is enabled; a disabled proxy may
        // keep blank values.
        if (settings.isEnableProxy()) {

            if (StringUtils.isBlank(settings.getProxyAddress())) {
                result.addError("Please enter the proxy server address");
            }

            // Zero and negative ports are rejected, e.g. a port of 0 adds this error.
            if (settings.getProxyPort() < 1) {
                result.addError("Please enter a proxy port (above 0)");
            }
        }

        if (settings.getLogLevel() == null) {
            result.addError("Please select a minimum log level (INFO is default)");
        }

        return result;
    }

    private void applyChanges() {

        // Apply the new LOG LEVEL

        final org.apache.log4j.Logger rootLogger = org.apache.log4j.Logger.getRootLogger();
        // Reads the level from the loaded settings; on save, validate has already rejected a null
        // level.
        rootLogger.setLevel(loadedSettings.get().getLogLevel().getLog4jLevel());

        applyProxySettings();
    }

    private void applyProxySettings() {
        // Clearing first means turning the proxy off removes values set by an earlier apply
        // instead of leaving them active.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");

        if (loadedSettings.get().isEnableProxy()) {
            System.setProperty("https.proxyHost", loadedSettings.get().getProxyAddress());
            System.setProperty("https.proxyPort", String.valueOf(loadedSettings.get().getProxyPort()));
        }
    }

    @PostConstruct
    private void loadSettings() {
        log.info("Loading program settings from file...");
        try {
            final File settingsFile = fileUtils.getFile(SETTINGS_FILE_NAME );
            loadedSettings.setValue(jsonMapper.readValue(settingsFile, Settings.class));
            // Applied only after a successful read, so a failed load leaves the logger and proxy
            // properties as they were.
            applyChanges();

        } catch (final IOException e) {
            log.warn("Could not load program settings! Using default values! Perhaps the file was missing?");
            log.debug("IOException", e);
        }
    }

    private void saveSettings() {
        try {
            final File settingsFile = fileUtils.getFile(SETTINGS_FILE_NAME, true);
            // The whole settings object is written, replacing the file's previous content.
            jsonMapper.writeValue(settingsFile, loadedSettings.get());

            log.info("Saved program settings to file");
        } catch (final IOException e) {
            log.error("Could not write program settings to file! This is bad!");
            log.debug("IOException", e);
        }
    }
}
