/*
 * A log4j appender that formats each logging event with its layout and queues the text for the
 * JavaFX application thread. That thread appends it to a single static observable list, backed by
 * a HistoryList sized by MAX_LOG_ENTRIES, which getLogEntries exposes to the GUI.
 */
package com.galnera.printegrator.gui.utils;

import com.galnera.printegrator.core.utils.HistoryList;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class GuiLogAppender extends AppenderSkeleton {

    private static final int MAX_LOG_ENTRIES = 1_000;

    private static final ObservableList<String> logEntries = FXCollections.observableList(new HistoryList<>(MAX_LOG_ENTRIES));

    @Override
    protected void append(LoggingEvent loggingEvent) {
        String logString = getLayout().format(loggingEvent);
        // The string is formatted on the logging thread, and only the add is posted with runLater,
        // so the observable list and its listeners are only touched on the JavaFX thread.
        Platform.runLater(() -> logEntries.add(logString));
    }

    @Override
    public void close() {

    }

    @Override
    public boolean requiresLayout() {
        return false;
    }

    public static ObservableList<String> getLogEntries() {
        return logEntries;
    }
}
