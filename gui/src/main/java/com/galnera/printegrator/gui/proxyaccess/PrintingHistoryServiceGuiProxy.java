/*
 * Wraps the core printing history service so that adding and clearing entries are queued onto the
 * JavaFX application thread, keeping changes to the shared list on that thread. Reading the list
 * is not deferred, and @Primary makes Spring inject this bean ahead of other matching
 * HistoryService beans.
 */
package com.galnera.printegrator.gui.proxyaccess;

import com.galnera.printegrator.core.history.HistoryService;
import com.galnera.printegrator.core.history.PrintingHistoryService;
import com.galnera.printegrator.core.model.PrintingHistoryItem;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyListWrapper;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class PrintingHistoryServiceGuiProxy implements HistoryService<PrintingHistoryItem> {

    @Inject
    private PrintingHistoryService backingService;

    @Override
    public void addToHistory(final PrintingHistoryItem historyItem) {
        Platform.runLater(() -> backingService.addToHistory(historyItem));
    }

    @Override
    public ReadOnlyListWrapper<PrintingHistoryItem> getHistoryItems() {
        // Hands back the backing service's wrapper unchanged, so listeners on it see each queued
        // update once it runs.
        return backingService.getHistoryItems();
    }

    @Override
    public void clearHistory() {
        Platform.runLater(() -> backingService.clearHistory());
    }
}
