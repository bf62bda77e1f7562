/*
 * Keeps printing history items in an observable in-memory list, fills it from a JSON file once
 * injection is done, and writes the whole list back to that file before the bean is destroyed. The
 * list is backed by a HistoryList built with MAX_ITEMS, and every add, including those made while
 * loading, goes through addToHistory. Callers read the list through a ReadOnlyListWrapper around
 * that same list, so they see later adds and clears.
 */
package com.galnera.printegrator.core.history;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.printegrator.core.model.PrintingHistoryItem;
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
import org.springframework.stereotype.Service;

@Service
public class PrintingHistoryService implements HistoryService<PrintingHistoryItem> {

    public static final String HISTORY_FILE_NAME = "printing_history.json";
    private static final Logger log = LoggerFactory.getLogger(PrintingHistoryService.class);
    private static final int MAX_ITEMS = 500;

    /**
     * The extractor makes the list also fire update events when the observables it returns for an
     * item change, not only when items are added or removed.
     */
    private final ObservableList<PrintingHistoryItem> printingHistory = FXCollections.observableList(
            new HistoryList<>(MAX_ITEMS), PrintingHistoryItem.statusExtractor());

    @Inject
    private ObjectMapper jsonMapper;

    @Inject
    private FileUtils fileUtils;

    @Override
    public synchronized void addToHistory(PrintingHistoryItem item) {
        printingHistory.add(item);
    }

    @Override
    public final ReadOnlyListWrapper<PrintingHistoryItem> getHistoryItems() {
        // Each call makes a new wrapper, but every wrapper wraps the same list.
        return new ReadOnlyListWrapper<>(printingHistory);
    }

    @Override
    public void clearHistory() {
        printingHistory.clear();
    }

    @PostConstruct
    private void loadHistory() {
        log.info("Loading printing history from file...");
        try {
            File historyFile = fileUtils.getFile(HISTORY_FILE_NAME);
            // An explicit collection type is needed because reading into plain List.class would
            // not produce PrintingHistoryItem elements.
            JavaType collectionType = jsonMapper.getTypeFactory().constructCollectionType(List.class, PrintingHistoryItem.class);
            List<PrintingHistoryItem> historyItems = jsonMapper.readValue(historyFile, collectionType);
            // Items are added in file order through the synchronized add.
            historyItems.forEach(this::addToHistory);

        } catch (IOException e) {
            log.warn("Could not load printing history. Perhaps the file was missing?");
            log.debug("IOException", e);
        }
    }

    @PreDestroy
    private void saveHistory() {
        log.info("Saving printing history to file...");
        try {
            File historyFile = fileUtils.getFile(HISTORY_FILE_NAME, true);
            // The whole list is written as one JSON array, replacing the file's contents.
            jsonMapper.writeValue(historyFile, printingHistory);

        } catch (IOException e) {
            log.error("Could not write printing history to file!");
            log.debug("IOException", e);
        }
    }

}
