/*
 * Forwards integration history calls to the core history service, posting additions and clears
 * onto the JavaFX application thread with Platform.runLater so the observable list only changes
 * there, while reads pass straight through. @Primary makes Spring pick this bean when several
 * HistoryService beans match.
 */
package com.galnera.printegrator.gui.proxyaccess;

import com.galnera.printegrator.core.history.HistoryService;
import com.galnera.printegrator.core.history.IntegrationHistoryService;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyListWrapper;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class IntegrationHistoryServiceGuiProxy implements HistoryService<IntegrationHistoryItem> {

    @Inject
    private IntegrationHistoryService backingService;

    @Override
    public void addToHistory(final IntegrationHistoryItem item) {
        Platform.runLater(() -> backingService.addToHistory(item));
    }

    @Override
    public ReadOnlyListWrapper<IntegrationHistoryItem> getHistoryItems() {
        // Runs on the caller's thread, so additions still queued for the FX thread may not be
        // visible yet.
        return backingService.getHistoryItems();
    }

    @Override
    public void clearHistory() {
        Platform.runLater(() -> backingService.clearHistory());
    }
}
