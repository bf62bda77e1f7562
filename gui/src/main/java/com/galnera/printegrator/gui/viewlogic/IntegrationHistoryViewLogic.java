/*
 * View logic for the integration history table. It gives the history list to the table, mirrors
 * the table's selection into selectedHistoryItems, and derives the button states from both.
 * initViewLogic sets up the bindings and the file-path listener, so it must run before the view is
 * used. Reprinting and clearing are delegated to HistoryViewBase, while viewing a file and copying
 * numbers act on the first selected item.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.gui.utils.FileRevealer;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class IntegrationHistoryViewLogic extends HistoryViewBase<IntegrationHistoryItem> implements ViewLogic {

    private final BooleanProperty reprintSelectedDisabled = new SimpleBooleanProperty();
    private final BooleanProperty noneOrMultipleSelected = new SimpleBooleanProperty();
    private final BooleanProperty clearHistoryDisabled = new SimpleBooleanProperty();

    private final BooleanProperty missingFilePath = new SimpleBooleanProperty();
    private final StringProperty viewFileButtonText = new SimpleStringProperty("View file");

    private final ObjectProperty<ObservableList<IntegrationHistoryItem>> historyTableItems = new SimpleObjectProperty<>();

    private final ObservableList<IntegrationHistoryItem> selectedHistoryItems = FXCollections.observableArrayList();

    @Override
    public void initViewLogic() {
        ObservableList<IntegrationHistoryItem> historyItems = historyService.getHistoryItems();

        // Bindings over the history list and the mirrored selection keep the button states current
        // without manual updates.
        BooleanBinding noHistory = Bindings.isEmpty(historyItems);
        BooleanBinding noSelectedItems = Bindings.isEmpty(selectedHistoryItems);
        BooleanBinding multipleSelectedItems = Bindings.size(selectedHistoryItems).greaterThan(1);

        // Must be registered before selection changes arrive, since the file-path state is set
        // only from change events.
        selectedHistoryItems.addListener(filePathListener());

        // True for no selection or more than one, e.g. sizes 0 and 2 give true and size 1 gives
        // false.
        noneOrMultipleSelected.bind(noSelectedItems.or(multipleSelectedItems));
        reprintSelectedDisabled.bind(noSelectedItems);
        clearHistoryDisabled.bind(noHistory);

        // The table is given the same list the bindings observe, so additions and clearing show up
        // without copying.
        historyTableItems.setValue(historyItems);
    }

    private ListChangeListener<IntegrationHistoryItem> filePathListener() {
        return change -> {
            ObservableList<? extends IntegrationHistoryItem> list = change.getList();

            // Only a single selection updates the file state; with zero or several selected, the
            // previous values stay and noneOrMultipleSelected covers those cases.
            if (list.size() == 1) {
                boolean empty = StringUtils.isEmpty(list.get(0).getFilePath());

                missingFilePath.setValue(empty);
                viewFileButtonText.setValue(empty ? "No file" : "View file");
            }
        };
    }

    public void onViewFile(ActionEvent e) {
        // Guards against both an empty selection and an item without a file path, so the call does
        // nothing in either case.
        if (!selectedHistoryItems.isEmpty() && !StringUtils.isEmpty(selectedHistoryItems.get(0).getFilePath())) {
            FileRevealer.highlightFile(selectedHistoryItems.get(0).getFilePath());
        }
    }

    public void onRePrintSelected(ActionEvent e) {
        super.printItems(selectedHistoryItems);
    }

    /**
     * Uses the first selected item, so the selection must not be empty when this runs.
     */
    public void onCopyConsignmentNo(ActionEvent e) {
        super.setClipboard(selectedHistoryItems.get(0).getConsignmentNo());
    }

    public void onCopyOrderNo(ActionEvent e) {
        super.setClipboard(selectedHistoryItems.get(0).getOrderNo());
    }

    public void onClearHistory(ActionEvent e) {
        super.clearHistory();
    }

    /**
     * Mirrors the table's selection into selectedHistoryItems, which triggers filePathListener and
     * the bindings.
     */
    public ListChangeListener<IntegrationHistoryItem> selectedItemsListener() {
        return change -> selectedHistoryItems.setAll(change.getList());
    }

    public ObservableList<IntegrationHistoryItem> getSelectedHistoryItems() {
        return selectedHistoryItems;
    }

    public BooleanProperty reprintSelectedDisabledProperty() {
        return reprintSelectedDisabled;
    }

    public BooleanProperty noneOrMultipleSelectedProperty() {
        return noneOrMultipleSelected;
    }

    public BooleanProperty missingFilePathProperty() {
        return missingFilePath;
    }

    public StringProperty viewFileButtonTextProperty() {
        return viewFileButtonText;
    }

    public BooleanProperty clearHistoryDisabledProperty() {
        return clearHistoryDisabled;
    }

    public ObjectProperty<ObservableList<IntegrationHistoryItem>> historyTableItemsProperty() {
        return historyTableItems;
    }
}
