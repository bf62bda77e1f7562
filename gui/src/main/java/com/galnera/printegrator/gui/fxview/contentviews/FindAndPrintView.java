/*
 * Screen for looking up a consignment by consignment or order number and printing its labels or
 * waybill. Every control is tied to FindAndPrintViewLogic in initBindings: text inputs and the
 * user choice sync both ways, disabled and visible states follow the logic's flags, and buttons
 * call its handlers. Result labels and the goods table attach once to the consignment object the
 * logic holds, so new results appear only through changes made to that same object. Lookup intents
 * sent to the view are passed on to that logic.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.core.model.GoodsItem;
import com.galnera.printegrator.gui.fxview.View;
import com.galnera.printegrator.gui.guimodel.GuiConsignment;
import com.galnera.printegrator.gui.utils.Intent;
import com.galnera.printegrator.gui.utils.IntentCapable;
import com.galnera.printegrator.gui.utils.LookupIntent;
import com.galnera.printegrator.gui.viewlogic.FindAndPrintViewLogic;
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import javafx.beans.binding.Bindings;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

public class FindAndPrintView extends View implements IntentCapable {

    @Inject
    private FindAndPrintViewLogic viewLogic;

    @FXML
    private GridPane searchFieldBlock;

    @FXML
    private ProgressIndicator loadingAnimation;

    @FXML
    private ChoiceBox<String> userSelectBox;

    @FXML
    private TextField formConsignmentNo;

    @FXML
    private TextField formOrderNo;

    @FXML
    private Button formConsignmentNoButton;

    @FXML
    private Button formOrderNoButton;

    @FXML
    private VBox resultBox;

    @FXML
    private Button printAllButton;

    @FXML
    private Button printSelectedButton;

    @FXML
    private Button printWaybillButton;

    @FXML
    private Label resultConsignmentNo;

    @FXML
    private Label resultOrderNo;

    @FXML
    private Label resultFromCity;

    @FXML
    private Label resultFromZip;

    @FXML
    private Label resultFromCountry;

    @FXML
    private Label resultToCity;

    @FXML
    private Label resultToZip;

    @FXML
    private Label resultToCountry;

    @FXML
    private Label resultTotalWeight;

    @FXML
    private Label resultTotalVolume;

    @FXML
    private TableView<GoodsItem> resultGoodsTable;

    @FXML
    private TableColumn<GoodsItem, String> tblNoOfPackagesCol;

    @FXML
    private TableColumn<GoodsItem, String> tblPackageTypeCol;

    @FXML
    private TableColumn<GoodsItem, String> tblWeightCol;

    @FXML
    private TableColumn<GoodsItem, String> tblLengthCol;

    @FXML
    private TableColumn<GoodsItem, String> tblWidthCol;

    @FXML
    private TableColumn<GoodsItem, String> tblHeightCol;


    @Override
    public void initBindings() {
        userSelectBox.itemsProperty().bind(viewLogic.userAliasesProperty());
        userSelectBox.valueProperty().bindBidirectional(viewLogic.selectedUserProperty());

        // One flag drives both bindings: while a search runs, the whole search block is disabled
        // and the spinner is shown.
        searchFieldBlock.disableProperty().bind(viewLogic.searchInProgressProperty());
        loadingAnimation.visibleProperty().bind(viewLogic.searchInProgressProperty());

        formConsignmentNo.textProperty().bindBidirectional(viewLogic.consignmentNoSearchProperty());
        formOrderNo.textProperty().bindBidirectional(viewLogic.orderNoSearchProperty());

        formConsignmentNoButton.disableProperty().bind(viewLogic.consignmentNoSearchDisabledProperty());
        formConsignmentNoButton.setOnAction(viewLogic::searchByConsignmentNo);

        formOrderNoButton.disableProperty().bind(viewLogic.orderNoSearchDisabledProperty());
        formOrderNoButton.setOnAction(viewLogic::searchByOrderNo);

        // The result area's visibility follows only the logic's flag, not whether the bound labels
        // hold any text.
        resultBox.visibleProperty().bind(viewLogic.resultExistsProperty());

        // Both helpers read getLoadedConsignment() once, so they rely on the logic keeping the
        // same consignment instance and filling it in place.
        initResultBindings();
        initGoodsTable();

        printAllButton.setOnAction(viewLogic::onPrintAll);

        printWaybillButton.setOnAction(viewLogic::onPrintWaybill);

        // Only print-selected gets a disable binding here; print-all and waybill are not disabled
        // by this code.
        printSelectedButton.disableProperty().bind(viewLogic.printSelectedDisabledProperty());
        printSelectedButton.setOnAction(viewLogic::onPrintSelected);
    }


    private void initResultBindings() {
        // Bind result fields
        GuiConsignment consignment = viewLogic.getLoadedConsignment();
        resultConsignmentNo.textProperty().bind(consignment.consignmentNoProperty());
        resultOrderNo.textProperty().bind(consignment.orderNoProperty());
        resultFromCity.textProperty().bind(consignment.fromCityProperty());
        resultFromZip.textProperty().bind(consignment.fromZipProperty());
        resultFromCountry.textProperty().bind(consignment.fromCountryProperty());
        resultToCity.textProperty().bind(consignment.toCityProperty());
        resultToZip.textProperty().bind(consignment.toZipProperty());
        resultToCountry.textProperty().bind(consignment.toCountryProperty());

        // Weight and volume labels read like "Weight 12.50 kg" and are built by the three-argument
        // concatString below.
        ObservableValue<String> totalWeight = concatString("Weight", consignment.totalWeightProperty(), consignment.totalWeightUnitProperty());
        ObservableValue<String> totalVolume = concatString("Volume", consignment.totalVolumeProperty(), consignment.totalVolumeUnitProperty());

        resultTotalWeight.textProperty().bind(totalWeight);
        resultTotalVolume.textProperty().bind(totalVolume);
    }


    private void initGoodsTable() {
        // The table shows the consignment's goods list itself, so items added to or removed from
        // that list appear in the table.
        resultGoodsTable.itemsProperty().setValue(viewLogic.getLoadedConsignment().getGoodsItems());
        resultGoodsTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Multiple selection lets the logic's listener see every selected row, and it is notified
        // on each change to the selection.
        resultGoodsTable.getSelectionModel().getSelectedItems().addListener(viewLogic.selectedItemsListener());

        // The package count is the size of the item's packageIds list, so three ids show "3". Each
        // factory call wraps a fixed value, so a cell does not follow later changes to the item's
        // fields.
        tblNoOfPackagesCol.setCellValueFactory(cellData -> string(String.valueOf(cellData.getValue().getPackageIds().size())));
        tblPackageTypeCol.setCellValueFactory(cellData -> string(cellData.getValue().getPackageType()));
        tblWeightCol.setCellValueFactory(cellData -> concatString(cellData.getValue().getWeight(), cellData.getValue().getWeightUnit()));
        tblLengthCol.setCellValueFactory(cellData -> concatString(cellData.getValue().getLength(), cellData.getValue().getLwhUnit()));
        tblWidthCol.setCellValueFactory(cellData -> concatString(cellData.getValue().getWidth(), cellData.getValue().getLwhUnit()));
        tblHeightCol.setCellValueFactory(cellData -> concatString(cellData.getValue().getHeight(), cellData.getValue().getLwhUnit()));
    }


    /**
     * Formats a fixed number to two decimals with a unit: 12.5 and "kg" give "12.50 kg". A
     * negative input yields an empty cell, and a blank or null unit becomes "?", so 4 with null
     * gives "4.00 ?".
     */
    private ObservableValue<String> concatString(float input, String trailingUnit) {
        if (input < 0F) {
            return new SimpleStringProperty("");
        }
        if (StringUtils.isBlank(trailingUnit)) {
            trailingUnit = "?";
        }
        return Bindings.format("%.2f %s", input, trailingUnit);
    }


    /**
     * Builds a live label text that updates when the value or unit property changes: "Weight",
     * 3.456 and "kg" give "Weight 3.46 kg". A blank unit is replaced by writing "?" into the
     * consignment's own unit property, and only at setup time, so a unit that turns blank later is
     * shown as it is.
     */
    private ObservableValue<String> concatString(String prefix, FloatProperty input, StringProperty trailingUnit) {
        if (StringUtils.isBlank(trailingUnit.getValue())) {
            trailingUnit.setValue("?");
        }
        return Bindings.format("%s %.2f %s", prefix, input, trailingUnit);
    }


    /**
     * Wraps a table cell value and shows "-" when the item has no value.
     */
    private SimpleStringProperty string(String value) {
        String val = value != null ? value : "-";
        return new SimpleStringProperty(val);
    }


    @Override
    public ViewLogic getViewLogic() {
        return viewLogic;
    }


    @Override
    public void handleIntent(Intent intent) {
        // Intents of any other type are ignored without effect.
        if (!(intent instanceof LookupIntent)) {
            return;
        }
        viewLogic.handleIntent((LookupIntent) intent);
    }
}
