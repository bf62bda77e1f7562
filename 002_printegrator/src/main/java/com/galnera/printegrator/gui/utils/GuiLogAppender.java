/*
 * Log4j appender plugin that formats each log event with its layout and adds the resulting line to
 * one static observable list, which GUI code reads through getLogEntries. Log4j builds it from
 * configuration via createAppender, and append then hands each formatted line to the JavaFX
 * application thread, so list changes and their listeners run there.
 */
package com.galnera.printegrator.gui.utils;

import com.galnera.printegrator.core.utils.HistoryList;

import java.io.Serializable;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(
        name = "GuiLogAppender",
        category = "Core",
        elementType = "appender"
)
public class GuiLogAppender extends AbstractAppender {
    private static final int MAX_LOG_ENTRIES = 1000;
    /**
     * Static, so every appender instance and every reader share one list; the HistoryList is
     * created with MAX_LOG_ENTRIES and wrapped so that listeners are told of additions.
     */
    private static final ObservableList<String> logEntries = FXCollections.observableList(new HistoryList<>(MAX_LOG_ENTRIES));

    private GuiLogAppender(String name, Filter filter, Layout<? extends Serializable> layout,
                           boolean ignoreExceptions, Property[] properties) {
        super(name, filter, layout, ignoreExceptions, properties);
    }

    public static ObservableList<String> getLogEntries() {
        return logEntries;
    }

    @PluginFactory
    public static GuiLogAppender createAppender(
            @PluginAttribute("name") String name,
            @PluginAttribute("ignoreExceptions") boolean ignoreExceptions,
            @PluginElement("Layout") PatternLayout layout,
            @PluginElement("Filters") Filter filter) {
        if (name == null) {
            LOGGER.error("No name provided for GuiLogAppender");
            return null;
        }
        // A missing Layout element falls back to the default PatternLayout, so append always has a
        // layout to format with.
        if (layout == null) {
            layout = PatternLayout.createDefaultLayout();
        }
        return new GuiLogAppender(name, filter, layout, ignoreExceptions, new Property[0]);
    }

    @Override
    public void append(LogEvent event) {
        // The factory accepts only a PatternLayout, whose serialized form is a String, so this
        // cast holds.
        final String logString = (String) getLayout().toSerializable(event);
        try {
            // Formatting runs on the logging thread, but the add is queued for the JavaFX thread
            // because the list may back UI controls; runLater throws IllegalStateException when
            // the toolkit has not been started.
            Platform.runLater(() -> logEntries.add(logString));
        } catch (IllegalStateException ignored) {
            // JavaFX toolkit not running; the entry is dropped
        }
    }
}
