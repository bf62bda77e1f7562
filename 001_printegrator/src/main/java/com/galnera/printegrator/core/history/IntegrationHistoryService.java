/*
 * Holds the integration history in an observable JavaFX list, fills it from a JSON file after
 * construction and writes it back before destruction. addToHistory, clearHistory and each wrapper
 * from getHistoryItems all act on that one list. Loading goes through addToHistory, so restored
 * items enter the list the same way new ones do. Both file operations catch IOException and only
 * log it, so a missing or unreadable file leaves an empty history instead of stopping startup or
 * shutdown.
 */
package com.galnera.printegrator.core.history;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.utils.FileUtils;
import com.galnera.printegrator.core.utils.HistoryList;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntegrationHistoryService implements HistoryService<IntegrationHistoryItem> {
    private static final String INTEGRATION_HISTORY_FILE_NAME = "integration_history.json";
    private static final Logger log = LoggerFactory.getLogger(IntegrationHistoryService.class);
    private static final int MAX_ITEMS = 500;
    /**
     * The extractor makes the list fire update events when the properties it returns change on an
     * item already in the list, not only on add or remove. The backing HistoryList is constructed
     * with MAX_ITEMS.
     */
    private final ObservableList<IntegrationHistoryItem> integrationHistory = FXCollections.observableList(new HistoryList<IntegrationHistoryItem>(MAX_ITEMS), IntegrationHistoryItem.statusExtractor());

    private final ObjectMapper jsonMapper;
    private final FileUtils fileUtils;

    @Inject
    public IntegrationHistoryService(ObjectMapper jsonMapper, FileUtils fileUtils) {
        this.jsonMapper = jsonMapper;
        this.fileUtils = fileUtils;
    }

    @Override
    public void addToHistory(IntegrationHistoryItem item) {
        integrationHistory.add(item);
    }

    @Override
    public final ReadOnlyListWrapper<IntegrationHistoryItem> getHistoryItems() {
        return new ReadOnlyListWrapper<>(integrationHistory);
    }

    @Override
    public void clearHistory() {
        integrationHistory.clear();
    }

    /**
     * Runs once after constructor injection, so jsonMapper and fileUtils are already set.
     * Jackson's parse exceptions are IOExceptions, so a corrupt file is handled like a missing
     * one: a warning, with the stack trace only at debug level.
     */
    @PostConstruct
    private void loadIntegrationHistory() {
        log.info("Loading integration history from file...");
        try {
            File integrationHistoryFile = fileUtils.getFile(INTEGRATION_HISTORY_FILE_NAME);
            JavaType collectionType = jsonMapper.getTypeFactory().constructCollectionType(List.class, IntegrationHistoryItem.class);
            List<IntegrationHistoryItem> integrationHistoryItems = jsonMapper.readValue(integrationHistoryFile, collectionType);
            integrationHistoryItems.forEach(this::addToHistory);
            log.info("Done loading {} integration history items from file {}", integrationHistoryItems.size(), integrationHistoryFile.getAbsolutePath());
        } catch(IOException e) {
            log.warn("Could not load integration history. Perhaps the file was missing?");
            log.debug("IOException", e);
        }
    }

    /**
     * Runs when the container destroys the bean and writes the whole current list, replacing the
     * file's contents. If writing fails, only an error is logged and this session's entries are
     * not persisted.
     */
    @PreDestroy
    private void saveIntegrationHistory() {
        log.info("Saving integration history to file...");
        try {
            File integrationHistoryFile = fileUtils.getFile(INTEGRATION_HISTORY_FILE_NAME, true);
            jsonMapper.writeValue(integrationHistoryFile, integrationHistory);
            log.info("Saved {} integration history items to file {}", integrationHistory.size(), integrationHistoryFile.getAbsolutePath());
        } catch(IOException e) {
            log.error("Could not write integration history to file!");
            log.debug("IOException", e);
        }
    }
}
