/*
 * Shared actions for history screens whose items are of type T: reprinting selected entries,
 * clearing the history after the user confirms, and putting text on the system clipboard.
 * Subclasses call the package-private methods from their own handlers and pass in their own
 * selection. The HistoryService is injected with the subclass's type argument. Every print goes
 * through PrintProcessor as a normal job for the item's user and consignment number.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.galnera.printegrator.core.consumer.PrintProcessor;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.history.HistoryService;
import com.galnera.printegrator.core.model.HistoryItem;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.IntegrationStatus;
import com.galnera.printegrator.core.settings.UserSettingsService;
import com.galnera.printegrator.core.utils.AttentionSeeker;

import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.ObservableList;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class HistoryViewBase <T extends HistoryItem> {

    @Inject
    protected HistoryService<T> historyService;
    @Inject
    protected PrintProcessor printProcessor;
    @Inject
    protected AttentionSeeker attentionSeeker;
    @Inject
    protected UserSettingsService userSettings;

    void printItems(ObservableList<T> selectedHistoryItems) {
        // An item is printable only if it has a non-blank consignment number and its alias still
        // resolves to a configured user. For example, if three items are selected and one has a
        // blank number and one an unknown alias, only one is printed and the skipped ones are not
        // named.
        List<T> printableHistoryItems = selectedHistoryItems.stream()
                .filter(item -> StringUtils.isNotBlank(item.getConsignmentNo()))
                .filter(item -> userSettings.getUserByAlias(item.getUserAlias()) != null)
                .collect(Collectors.toList());

        if (printableHistoryItems.isEmpty()) {
            attentionSeeker.showWarning(null, "None of the selected shipments/documents are printable.");
        } else {
            printableHistoryItems.forEach(this::print);
            attentionSeeker.showInfo(null, "Selected shipments/documents have been sent to their respective printers");
        }
    }

    void clearHistory() {
        // Nothing is cleared unless the user confirms the dialog.
        if (attentionSeeker.confirmAction(null, "Are you sure you want to clear this history log?")) {
            historyService.clearHistory();
        }
    }

    void setClipboard(String stringContent) {
        Clipboard clipBoard = Clipboard.getSystemClipboard();
        ClipboardContent content  = new ClipboardContent();
        content.putString(stringContent);
        clipBoard.setContent(content);
    }

    private void print(T item) {
        printProcessor.processAsync(PrintJob.normal(userSettings.getUserByAlias(item.getUserAlias()), item.getConsignmentNo()));

        // Integration items are marked SAVED_AND_PRINTED right after the job is handed off,
        // without waiting for a print result.
        if (item instanceof IntegrationHistoryItem) {
            ((IntegrationHistoryItem) item).setStatus(IntegrationStatus.SAVED_AND_PRINTED);
        }
    }
}
