/*
 * Exposes the observable state behind a printing-history table: the history list from the
 * inherited historyService, the rows currently selected, and three flags derived from them.
 * initViewLogic builds the bindings and must run before the view reads any property. The table's
 * selection reaches this class only through the listener from selectedItemsListener, which mirrors
 * it into selectedHistoryItems. The reprint and copy handlers then act on that mirror.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.galnera.printegrator.core.model.PrintingHistoryItem;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;

import org.springframework.stereotype.Component;

@Component
public class PrintingHistoryViewLogic extends HistoryViewBase<PrintingHistoryItem> implements ViewLogic {

    /**
     * Bound in initViewLogic to "nothing selected", so reprint is disabled until at least one row
     * is selected.
     */
    private final BooleanProperty reprintSelectedDisabled = new SimpleBooleanProperty();
    /**
     * Bound to the emptiness of the service's history list, so it follows additions and clears
     * live.
     */
    private final BooleanProperty clearHistoryDisabled = new SimpleBooleanProperty();
    /**
     * True for zero or for two or more selected items, meaning exactly one item is selected only
     * when this is false.
     */
    private final BooleanProperty noneOrMultipleSelected = new SimpleBooleanProperty();
    private final ObjectProperty<ObservableList<PrintingHistoryItem>> historyTableItems = new SimpleObjectProperty<>();
    private final ObservableList<PrintingHistoryItem> selectedHistoryItems = FXCollections.observableArrayList();

    @Override
    public void initViewLogic() {
        ObservableList<PrintingHistoryItem> historyItems = historyService.getHistoryItems();
        BooleanBinding noHistory = Bindings.isEmpty(historyItems);
        BooleanBinding noSelectedItems = Bindings.isEmpty(selectedHistoryItems);
        // Example: with 2 selected, size 2 > 1 gives true; with 1 selected it gives false, and
        // noSelectedItems is false too.
        BooleanBinding multipleSelectedItems = Bindings.size(selectedHistoryItems).greaterThan(1);
        noneOrMultipleSelected.bind(noSelectedItems.or(multipleSelectedItems));
        reprintSelectedDisabled.bind(noSelectedItems);
        clearHistoryDisabled.bind(noHistory);
        // Passes the service's own list, not a copy, so the table shows changes to the history as
        // they happen.
        historyTableItems.setValue(historyItems);
    }

    public void onRePrintSelected(ActionEvent e) {
        super.printItems(selectedHistoryItems);
    }

    public void onClearHistory(ActionEvent e) {
        super.clearHistory();
    }

    public void onCopyConsignmentNo(ActionEvent e) {
        // Expects a non-empty selection; when several items are selected, only the first one's
        // consignment number is copied.
        super.setClipboard(selectedHistoryItems.get(0).getConsignmentNo());
    }

    public ListChangeListener<PrintingHistoryItem> selectedItemsListener() {
        // Every change replaces the whole mirror with the full current selection, whatever kind of
        // change it was, so the copy never drifts from the table.
        return change -> selectedHistoryItems.setAll(change.getList());
    }

    public BooleanProperty reprintSelectedDisabledProperty() {
        return reprintSelectedDisabled;
    }

    public BooleanProperty clearHistoryDisabledProperty() {
        return clearHistoryDisabled;
    }

    public BooleanProperty noneOrMultipleSelectedProperty() {
        return noneOrMultipleSelected;
    }

    public ObjectProperty<ObservableList<PrintingHistoryItem>> historyTableItemsProperty() {
        return historyTableItems;
    }

    public ObservableList<PrintingHistoryItem> getSelectedHistoryItems() {
        return selectedHistoryItems;
    }

}
