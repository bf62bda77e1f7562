/*
 * Shows printing history items in a multi-select table whose rows, selection-derived button states
 * and most actions come from PrintingHistoryViewLogic. initBindings routes actions and disable
 * states to the logic and binds the table items. It reports selection changes through the logic's
 * listener, sizes columns by width fraction and installs cell value factories. Viewing a
 * consignment switches the main view to FindAndPrintView with a lookup intent for the first
 * selected item.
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

    @FXML
    private Button rePrintSelectedButton;
    @FXML
    private Button viewConsignmentButton;
    @FXML
    private Button clearHistoryButton;

    @FXML
    private MenuItem contextCopyConsignmentNo;

    @FXML
    private TableView<PrintingHistoryItem> printingHistoryTable;
    @FXML
    private TableColumn<PrintingHistoryItem, String> tblConsignmentNo;
    @FXML
    private TableColumn<PrintingHistoryItem, String> tblOwnerCol;
    @FXML
    private TableColumn<PrintingHistoryItem, Integer> tblNoOfDocsCol;
    @FXML
    private TableColumn<PrintingHistoryItem, String> tblDateCol;
    @FXML
    private TableColumn<PrintingHistoryItem, String> tblLabelStatusCol;
    @FXML
    private TableColumn<PrintingHistoryItem, String> tblDocStatusCol;

    /**
     * Only view consignment is handled locally, since it needs mainView to change the content
     * view.
     */
    @Override
    public void initBindings() {
        rePrintSelectedButton.setOnAction(viewLogic::onRePrintSelected);
        viewConsignmentButton.setOnAction(this::onViewConsignment);
        clearHistoryButton.setOnAction(viewLogic::onClearHistory);

        rePrintSelectedButton.disableProperty().bind(viewLogic.reprintSelectedDisabledProperty());
        viewConsignmentButton.disableProperty().bind(viewLogic.noneOrMultipleSelectedProperty());
        clearHistoryButton.disableProperty().bind(viewLogic.clearHistoryDisabledProperty());

        // The table mirrors the logic's item list, and selection changes flow back to the logic
        // through its listener, which feeds the disable states bound above.
        printingHistoryTable.itemsProperty().bind(viewLogic.historyTableItemsProperty());
        printingHistoryTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        printingHistoryTable.getSelectionModel().getSelectedItems().addListener(viewLogic.selectedItemsListener());

        initColumnWidths();
        initColumnValues();

        contextCopyConsignmentNo.setOnAction(viewLogic::onCopyConsignmentNo);
        contextCopyConsignmentNo.disableProperty().bind(viewLogic.noneOrMultipleSelectedProperty());
    }

    @Override
    public ViewLogic getViewLogic() {
        return viewLogic;
    }

    /**
     * Takes the first selected item; the button is bound to be disabled unless one row is
     * selected, and the empty check guards a call with no selection.
     */
    private void onViewConsignment(ActionEvent e) {
        if (! viewLogic.getSelectedHistoryItems().isEmpty()) {
            PrintingHistoryItem item = viewLogic.getSelectedHistoryItems().get(0);
            mainView.loadViewWithIntent(FindAndPrintView.class, LookupIntent.build(item));
        }
    }

    /**
     * The fractions add up to 1.0; for a 1000 px table the columns get 175, 150, 50, 150, 200 and
     * 275 px, and they track width changes.
     */
    private void initColumnWidths() {
        ReadOnlyDoubleProperty tableWidth = printingHistoryTable.widthProperty();
        tblConsignmentNo.prefWidthProperty().bind(tableWidth.multiply(0.175));
        tblOwnerCol.prefWidthProperty().bind(tableWidth.multiply(0.150));
        tblNoOfDocsCol.prefWidthProperty().bind(tableWidth.multiply(0.050));
        tblDateCol.prefWidthProperty().bind(tableWidth.multiply(0.150));
        tblLabelStatusCol.prefWidthProperty().bind(tableWidth.multiply(0.200));
        tblDocStatusCol.prefWidthProperty().bind(tableWidth.multiply(0.275));
    }

    private void initColumnValues() {
        tblConsignmentNo.setCellValueFactory(param -> string(param.getValue().getConsignmentNo()));
        tblOwnerCol.setCellValueFactory(param -> string(param.getValue().getUserAlias()));
        // The document count column is typed Integer, so it uses an object property instead of the
        // "-"-defaulting string helper and keeps a null count as null.
        tblNoOfDocsCol.setCellValueFactory(param -> obj(param.getValue().getNoOfDocs()));
        tblDateCol.setCellValueFactory(param -> date(param.getValue().getDate()));
        // Both status columns bind to the item's status properties, so label and document status
        // text update in place when those change.
        tblLabelStatusCol.setCellValueFactory(param -> Bindings.createStringBinding(() -> param.getValue().getLabelStatus().getGuiName(), param.getValue().labelStatusProperty()));
        tblDocStatusCol.setCellValueFactory(param -> Bindings.createStringBinding(() -> param.getValue().getDocStatus().getGuiName(), param.getValue().docStatusProperty()));
    }

    /**
     * A null value is shown as "-".
     */
    private SimpleStringProperty string(String value) {
        String val = value != null ? value : "-";
        return new SimpleStringProperty(val);
    }

    /**
     * A new formatter is created per call so no instance is shared; the date must be non-null for
     * format to succeed.
     */
    private SimpleStringProperty date(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return new SimpleStringProperty(sdf.format(date));
    }

    private <T> SimpleObjectProperty<T> obj(T obj) {
        return new SimpleObjectProperty<>(obj);
    }

}
