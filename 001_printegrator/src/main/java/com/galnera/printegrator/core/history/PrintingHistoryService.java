/*
 * Keeps the printing history in an observable JavaFX list for viewers to watch, reads it from a
 * JSON file once the bean is built and saves it when the bean is destroyed. Adding, clearing and
 * the read-only wrappers all work on the same list instance. Loading feeds each restored item
 * through addToHistory. Failures in either file operation are logged and swallowed, so the service
 * keeps working with whatever the list holds.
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

public class PrintingHistoryService implements HistoryService<PrintingHistoryItem> {
    private static final String PRINTING_HISTORY_FILE_NAME = "printing_history.json";
    private static final Logger log = LoggerFactory.getLogger(PrintingHistoryService.class);
    private static final int MAX_ITEMS = 500;
    /**
     * With the extractor, changes to an item's extracted properties fire list update events even
     * though the item itself stays in place. MAX_ITEMS is handed to the backing HistoryList.
     */
    private final ObservableList<PrintingHistoryItem> printingHistory = FXCollections.observableList(new HistoryList<PrintingHistoryItem>(MAX_ITEMS), PrintingHistoryItem.statusExtractor());

    private final ObjectMapper jsonMapper;
    private final FileUtils fileUtils;

    @Inject
    public PrintingHistoryService(ObjectMapper jsonMapper, FileUtils fileUtils) {
        this.jsonMapper = jsonMapper;
        this.fileUtils = fileUtils;
    }

    @Override
    public void addToHistory(PrintingHistoryItem item) {
        printingHistory.add(item);
    }

    @Override
    public final ReadOnlyListWrapper<PrintingHistoryItem> getHistoryItems() {
        return new ReadOnlyListWrapper<>(printingHistory);
    }

    @Override
    public void clearHistory() {
        printingHistory.clear();
    }

    /**
     * Called once after injection has set jsonMapper and fileUtils. A missing file and malformed
     * JSON both surface as IOException, and either way the history just starts empty, with the
     * stack trace logged only at debug level.
     */
    @PostConstruct
    private void loadPrintingHistory() {
        log.info("Loading printing history from file...");
        try {
            File printingHistoryFile = fileUtils.getFile(PRINTING_HISTORY_FILE_NAME);
            JavaType collectionType = jsonMapper.getTypeFactory().constructCollectionType(List.class, PrintingHistoryItem.class);
            List<PrintingHistoryItem> printingHistoryItems = jsonMapper.readValue(printingHistoryFile, collectionType);
            printingHistoryItems.forEach(this::addToHistory);
            log.info("Done loading {} printing history items from file {}", printingHistoryItems.size(), printingHistoryFile.getAbsolutePath());
        } catch(IOException e) {
            log.warn("Could not load printing history. Perhaps the file was missing?");
            log.debug("IOException", e);
        }
    }

    /**
     * Called as the bean is destroyed. It serialises every item currently in the list, overwriting
     * the file's contents. A write failure is only logged, so shutdown continues but the items are
     * not saved.
     */
    @PreDestroy
    private void savePrintingHistory() {
        log.info("Saving printing history to file...");
        try {
            File printingHistoryFile = fileUtils.getFile(PRINTING_HISTORY_FILE_NAME, true);
            jsonMapper.writeValue(printingHistoryFile, printingHistory);
            log.info("Saved {} printing history items to file {}", printingHistory.size(), printingHistoryFile.getAbsolutePath());
        } catch(IOException e) {
            log.error("Could not write printing history to file!");
            log.debug("IOException", e);
        }
    }
}
