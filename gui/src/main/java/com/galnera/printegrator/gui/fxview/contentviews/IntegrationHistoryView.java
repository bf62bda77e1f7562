/*
 * Shows integration history items in a multi-select table and connects its buttons and context
 * menu to IntegrationHistoryViewLogic. initBindings routes most actions to the view logic. It also
 * binds button enabled and text states to properties the logic exposes, binds the table rows to
 * the logic's item list, and reports selection changes back through the logic's listener. Columns
 * are sized as fractions of the table width, and custom cells colour the file name and status text
 * per row. Viewing a consignment is handled here instead: it switches the main view to
 * FindAndPrintView with a lookup intent built from the selected item.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.IntegrationStatus;
import com.galnera.printegrator.gui.fxview.MainView;
import com.galnera.printegrator.gui.fxview.View;
import com.galnera.printegrator.gui.utils.LookupIntent;
import com.galnera.printegrator.gui.viewlogic.IntegrationHistoryViewLogic;
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.paint.Color;
import javafx.util.Callback;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class IntegrationHistoryView extends View {

    /**
     * mainView is used only to switch the content area to another view; viewLogic holds the rows,
     * the selection-derived states and most handlers.
     */
    @Inject
    private MainView mainView;
    @Inject
    private IntegrationHistoryViewLogic viewLogic;

    /**
     * Filled by the FXML loader; initBindings dereferences every one of them, so they must be
     * injected before it runs.
     */
    @FXML
    private Button viewFileButton;
    @FXML
    private Button rePrintSelectedButton;
    @FXML
    private Button viewConsignmentButton;
    @FXML
    private Button clearHistoryButton;

    @FXML
    private MenuItem contextCopyConsignmentNo;
    @FXML
    private MenuItem contextCopyOrderNo;

    @FXML
    private TableView<IntegrationHistoryItem> integrationHistoryTable;
    @FXML
    private TableColumn<IntegrationHistoryItem, String> tblFilenameCol;
    @FXML
    private TableColumn<IntegrationHistoryItem, String> tblOrderNoCol;
    @FXML
    private TableColumn<IntegrationHistoryItem, String> tblConsignmentNo;
    @FXML
    private TableColumn<IntegrationHistoryItem, String> tblOwnerCol;
    @FXML
    private TableColumn<IntegrationHistoryItem, String> tblDateCol;
    @FXML
    private TableColumn<IntegrationHistoryItem, String> tblStatusCol;


    @Override
    public void initBindings() {
        // View consignment is the only handler kept in this class, because it needs mainView
        // rather than the view logic.
        viewFileButton.setOnAction(viewLogic::onViewFile);
        rePrintSelectedButton.setOnAction(viewLogic::onRePrintSelected);
        viewConsignmentButton.setOnAction(this::onViewConsignment);
        clearHistoryButton.setOnAction(viewLogic::onClearHistory);

        rePrintSelectedButton.disableProperty().bind(viewLogic.reprintSelectedDisabledProperty());
        // Disabled unless exactly one row is selected and that selection has a file path; either
        // condition alone disables the button.
        viewFileButton.disableProperty().bind(viewLogic.noneOrMultipleSelectedProperty().or(viewLogic.missingFilePathProperty()));
        viewFileButton.textProperty().bind(viewLogic.viewFileButtonTextProperty());
        viewConsignmentButton.disableProperty().bind(viewLogic.noneOrMultipleSelectedProperty());
        clearHistoryButton.disableProperty().bind(viewLogic.clearHistoryDisabledProperty());

        // Bound, so the table always shows the logic's current list; setting the items directly on
        // the table would fail while the binding holds.
        integrationHistoryTable.itemsProperty().bind(viewLogic.historyTableItemsProperty());
        integrationHistoryTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Selection changes are pushed to the view logic through this listener, which is where the
        // selection-based disable properties above get their inputs.
        integrationHistoryTable.getSelectionModel().getSelectedItems().addListener(viewLogic.selectedItemsListener());

        initColumnWidths();
        initColumnValues();

        contextCopyConsignmentNo.setOnAction(viewLogic::onCopyConsignmentNo);
        contextCopyOrderNo.setOnAction(viewLogic::onCopyOrderNo);
        // Copy actions apply to a single item, so they share the same none-or-multiple gate as the
        // view consignment button.
        contextCopyConsignmentNo.disableProperty().bind(viewLogic.noneOrMultipleSelectedProperty());
        contextCopyOrderNo.disableProperty().bind(viewLogic.noneOrMultipleSelectedProperty());
    }

    @Override
    public ViewLogic getViewLogic() {
        return viewLogic;
    }

    /**
     * Uses the first selected item; the button is bound to be disabled unless one row is selected,
     * and the empty check still guards a direct call with nothing selected.
     */
    private void onViewConsignment(ActionEvent e) {
        if (! viewLogic.getSelectedHistoryItems().isEmpty()) {
            IntegrationHistoryItem selectedItem = viewLogic.getSelectedHistoryItems().get(0);
            mainView.loadViewWithIntent(FindAndPrintView.class, LookupIntent.build(selectedItem));
        }
    }

    /**
     * The fractions sum to 1.0, so the columns fill the table and rescale on resize; at 800 px
     * wide they get 160, 100, 140, 120, 120 and 160 px.
     */
    private void initColumnWidths() {
        ReadOnlyDoubleProperty tableWidth = integrationHistoryTable.widthProperty();
        tblFilenameCol.prefWidthProperty().bind(tableWidth.multiply(0.200));
        tblOrderNoCol.prefWidthProperty().bind(tableWidth.multiply(0.125));
        tblConsignmentNo.prefWidthProperty().bind(tableWidth.multiply(0.175));
        tblOwnerCol.prefWidthProperty().bind(tableWidth.multiply(0.150));
        tblDateCol.prefWidthProperty().bind(tableWidth.multiply(0.150));
        tblStatusCol.prefWidthProperty().bind(tableWidth.multiply(0.200));
    }

    /**
     * Plain columns get one-off properties built from the item, so their text is fixed at the
     * moment the cell value is requested.
     */
    private void initColumnValues() {
        tblFilenameCol.setCellValueFactory(cellDataFeatures -> string(cellDataFeatures.getValue().getFileName()));
        tblFilenameCol.setCellFactory(fileNameCellFactory());
        tblOrderNoCol.setCellValueFactory(param -> string(param.getValue().getOrderNo()));
        tblConsignmentNo.setCellValueFactory(param -> string(param.getValue().getConsignmentNo()));
        tblOwnerCol.setCellValueFactory(param -> string(param.getValue().getUserAlias()));
        tblDateCol.setCellValueFactory(param -> date(param.getValue().getDate()));
        // The status column instead binds to statusProperty, so its text is recomputed whenever an
        // item's status changes after it is shown.
        tblStatusCol.setCellValueFactory(param -> Bindings.createStringBinding(() -> getStatusColValue(param.getValue()), param.getValue().statusProperty()));
        tblStatusCol.setCellFactory(statusCellFactory());
    }

    /**
     * Colours the status text by the row item's status rather than by the displayed string, which
     * may carry extra validation messages.
     */
    private Callback<TableColumn<IntegrationHistoryItem, String>, TableCell<IntegrationHistoryItem, String>> statusCellFactory() {
        return column -> {
            return new TableCell<IntegrationHistoryItem, String>() {

                @Override
                protected void updateItem(String text, boolean empty) {
                    super.updateItem(text, empty);

                    // Cells are reused across rows, so an empty cell must clear both text and
                    // colour or it would keep those of a previous row.
                    if (empty) {
                        setText(null);
                        setTextFill(null);
                    } else {
                        // Looks up the row's item from the table's own list by the cell index to
                        // read the status enum.
                        IntegrationStatus integrationStatus = getTableView().getItems().get(getIndex()).getStatus();
                        setText(text);
                        // Error statuses show red, the saved and updated statuses show green, and
                        // any other status falls through to black.
                        switch (integrationStatus) {
                            case SERVER_ERROR:
                            case PARSE_ERROR:
                            case INCORRECT_AUTH:
                            case VALIDATION_ERROR:
                                setTextFill(Color.RED);
                                break;
                            case SAVED:
                            case SAVED_AND_PRINTED:
                            case CONSIGNMENT_UPDATED:
                                setTextFill(Color.GREEN);
                                break;
                            default:
                                setTextFill(Color.BLACK);
                        }
                    }
                }

            };
        };
    }

    /**
     * Greys the file name when the row's item has a null or empty file path, and shows it black
     * otherwise.
     */
    private Callback<TableColumn<IntegrationHistoryItem, String>, TableCell<IntegrationHistoryItem, String>> fileNameCellFactory() {
        return column -> {
            return new TableCell<IntegrationHistoryItem, String>() {

                @Override
                protected void updateItem(String text, boolean empty) {
                    super.updateItem(text, empty);

                    if (empty) {
                        setText(null);
                        setTextFill(null);
                    } else {
                        setText(text);
                        IntegrationHistoryItem historyItem = getTableView().getItems().get(getIndex());
                        if (StringUtils.isEmpty(historyItem.getFilePath())) {
                            setTextFill(Color.SLATEGRAY);
                        } else {
                            setTextFill(Color.BLACK);
                        }
                    }
                }

            };
        };
    }

    /**
     * For VALIDATION_ERROR the GUI name is followed by a space and the item's validation messages;
     * every other status shows only its GUI name.
     */
    private String getStatusColValue(IntegrationHistoryItem item) {
        if (IntegrationStatus.VALIDATION_ERROR.equals(item.getStatus())) {
            return item.getStatus().getGuiName() + " " + item.getValidationErrorMessages();
        } else {
            return item.getStatus().getGuiName();
        }
    }

    /**
     * Null values display as "-" so that missing numbers still show a visible placeholder.
     */
    private SimpleStringProperty string(String value) {
        String val = value != null ? value : "-";
        return new SimpleStringProperty(val);
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared between cells; a null
     * date cannot be formatted, so it must be non-null.
     */
    private SimpleStringProperty date(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return new SimpleStringProperty(sdf.format(date));
    }

}
