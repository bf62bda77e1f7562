/*
 * Shows the printing history as a multi-select table and passes user actions to the injected
 * PrintingHistoryViewLogic, which owns the table items, the selection and the enabled state of
 * every button. Selection changes reach the logic through a listener on the table's selected
 * items. Reprint, clear and copy go straight to the logic. Viewing a consignment stays here
 * because it needs MainView to open FindAndPrintView with a lookup intent built from the selected
 * item. Column widths follow the table width, and cells are filled from each PrintingHistoryItem.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.core.model.PrintingHistoryItem;
import com.galnera.printegrator.gui.fxview.MainView;
import com.galnera.printegrator.gui.fxview.View;
import com.galnera.printegrator.gui.utils.LookupIntent;
import com.galnera.printegrator.gui.viewlogic.PrintingHistoryViewLogic;
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

import javax.inject.Inject;

public class PrintingHistoryView extends View {

    @Inject
    private PrintingHistoryViewLogic viewLogic;

    @Inject
    private MainView mainView;

    // Button Bar
    @FXML private ComboBox<String> documentComboBox;
    @FXML private Button rePrintSelectedButton;
    @FXML private Button viewConsignmentButton;
    @FXML private Button clearHistoryButton;

    // Context Menu
    @FXML private MenuItem contextCopyConsignmentNo;

    // Table
    @FXML private TableView<PrintingHistoryItem> printingHistoryTable;
    @FXML private TableColumn<PrintingHistoryItem, String> tblConsignmentNo;
    @FXML private TableColumn<PrintingHistoryItem, String> tblOwnerCol;
    @FXML private TableColumn<PrintingHistoryItem, Integer> tblNoOfDocsCol;
    @FXML private TableColumn<PrintingHistoryItem, String> tblDateCol;
    @FXML private TableColumn<PrintingHistoryItem, String> tblLabelStatusCol;
    @FXML private TableColumn<PrintingHistoryItem, String> tblDocStatusCol;

    @Override
    public void initBindings() {
        // Reprint and clear are handled by the logic, while view goes through a local method
        // because it navigates through MainView.
        rePrintSelectedButton.setOnAction(viewLogic::onRePrintSelected);
        viewConsignmentButton.setOnAction(this::onViewConsignment);
        clearHistoryButton.setOnAction(viewLogic::onClearHistory);

        // The disable flags are computed by the logic from its own state, so the view holds no
        // rules about when an action is allowed.
        rePrintSelectedButton.disableProperty().bind(viewLogic.reprintSelectedDisabledProperty());
        viewConsignmentButton.disableProperty().bind(viewLogic.noneOrMultipleSelectedProperty());
        clearHistoryButton.disableProperty().bind(viewLogic.clearHistoryDisabledProperty());
        // The items property is bound to the logic, so the rows must be changed through the
        // logic's property; calling setItems on the table would fail on a bound property.
        printingHistoryTable.itemsProperty().bind(viewLogic.historyTableItemsProperty());
        // Multiple selection must be enabled here, before the listener is added, or the
        // selected-items list can never hold more than one row.
        printingHistoryTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        printingHistoryTable.getSelectionModel().getSelectedItems().addListener(viewLogic.selectedItemsListener());

        initColumnWidths();
        initColumnValues();

        contextCopyConsignmentNo.setOnAction(viewLogic::onCopyConsignmentNo);
        contextCopyConsignmentNo.disableProperty().bind(viewLogic.noneOrMultipleSelectedProperty());
    }

    /**
     * The button is disabled unless exactly one row is selected, but the emptiness check still
     * guards get(0) against an empty selection.
     */
    private void onViewConsignment(ActionEvent e) {
        /*
        	We only send one item from the list here since the user should only be
        	able to view one selected consignment tab at a time.
         */
        if (!viewLogic.getSelectedHistoryItems().isEmpty()) {
            PrintingHistoryItem item = viewLogic.getSelectedHistoryItems().get(0);
            mainView.loadViewWithIntent(FindAndPrintView.class, LookupIntent.build(item));
        }
    }

    private void initColumnWidths() {
        ReadOnlyDoubleProperty tableWidth = printingHistoryTable.widthProperty();
        // The six fractions add up to 1.0, so the columns fill the table. For an 800 px table the
        // widths are 140, 120, 40, 120, 160 and 220 px.
        tblConsignmentNo.prefWidthProperty().bind(tableWidth.multiply(0.175));
        tblOwnerCol.prefWidthProperty().bind(tableWidth.multiply(0.15));
        tblNoOfDocsCol.prefWidthProperty().bind(tableWidth.multiply(0.05));
        tblDateCol.prefWidthProperty().bind(tableWidth.multiply(0.15));
        tblLabelStatusCol.prefWidthProperty().bind(tableWidth.multiply(0.2));
        tblDocStatusCol.prefWidthProperty().bind(tableWidth.multiply(0.275));
    }

    private void initColumnValues(){
        // These three columns wrap a one-time snapshot of the item's value, so later changes to
        // these fields do not redraw the cell.
        tblConsignmentNo.setCellValueFactory(param -> string(param.getValue().getConsignmentNo()));
        tblOwnerCol.setCellValueFactory(param -> string(param.getValue().getUserAlias()));
        tblNoOfDocsCol.setCellValueFactory(param -> obj(param.getValue().getNoOfDocs()));
        tblDateCol.setCellValueFactory(param -> date(param.getValue().getDate()));
        // The two status columns bind to the item's observable status properties instead, so a
        // status change updates the cell text, shown through getGuiName, without a table refresh.
        tblLabelStatusCol.setCellValueFactory(param -> Bindings.createStringBinding(() -> param.getValue().getLabelStatus().getGuiName(), param.getValue().labelStatusProperty()));
        tblDocStatusCol.setCellValueFactory(param -> Bindings.createStringBinding(() -> param.getValue().getDocStatus().getGuiName(), param.getValue().docStatusProperty()));
    }

    /**
     * A null text value is shown as "-" so that empty cells stay visible.
     */
    private SimpleStringProperty string(String value) {
        String val = value != null ? value : "-";
        return new SimpleStringProperty(val);
    }

    /**
     * A new formatter is made on each call, so no SimpleDateFormat instance is shared. Unlike
     * string, there is no placeholder here, so the date is expected to be non-null. The output is
     * a zero-padded date with 24-hour time.
     */
    private SimpleStringProperty date(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return new SimpleStringProperty(sdf.format(date));
    }

    /**
     * Wraps a value of any type, such as the Integer document count, for columns that need no text
     * conversion.
     */
    private <T> SimpleObjectProperty<T> obj(T obj) {
        return new SimpleObjectProperty<>(obj);
    }

    @Override
    public ViewLogic getViewLogic() {
        return viewLogic;
    }
}
