/*
 * Find-and-print screen: search forms for a consignment or order number, a summary of the
 * consignment found, a table of its goods items, and print buttons. Controls bind to properties of
 * FindAndPrintViewLogic, so the logic drives search state, result visibility and which buttons are
 * enabled, while the handlers call back into it. Result labels and the table attach once to the
 * single consignment object the logic returns, so new results appear by updating that object in
 * place. Lookup intents from other screens are forwarded to the logic.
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
import javafx.beans.binding.StringBinding;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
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

    @Inject private FindAndPrintViewLogic viewLogic;

    @FXML private GridPane searchFieldBlock;
    @FXML private ProgressIndicator loadingAnimation;

    @FXML private ChoiceBox<String> userSelectBox;
    @FXML private TextField formConsignmentNo;
    @FXML private TextField formOrderNo;
    @FXML private Button formConsignmentNoButton;
    @FXML private Button formOrderNoButton;

    @FXML private VBox resultBox;
    @FXML private Button printAllButton;
    @FXML private Button printSelectedButton;
    @FXML private Button printWaybillButton;
    @FXML private Button printDangerousButton;
    @FXML private Label viewingConsignmentLabel;
    @FXML private Label resultConsignmentNo;
    @FXML private Label resultOrderNo;
    @FXML private Label resultFromCity;
    @FXML private Label resultFromCountryAndZip;
    @FXML private Label resultToCity;
    @FXML private Label resultToCountryAndZip;
    @FXML private Label resultTotalWeight;
    @FXML private Label resultTotalVolume;
    @FXML private Label resultTotalLoadingMetres;
    @FXML private Label resultTotalPalletSpace;
    @FXML private TableView<GoodsItem> resultGoodsTable;
    @FXML private TableColumn<GoodsItem, Number> tblRowNumberCol;
    @FXML private TableColumn<GoodsItem, String> tblNoOfPackagesCol;
    @FXML private TableColumn<GoodsItem, String> tblPackageTypeCol;
    @FXML private TableColumn<GoodsItem, String> tblWeightCol;
    @FXML private TableColumn<GoodsItem, String> tblLengthCol;
    @FXML private TableColumn<GoodsItem, String> tblWidthCol;
    @FXML private TableColumn<GoodsItem, String> tblHeightCol;
    @FXML private TableColumn<GoodsItem, String> tblPalletSpace;
    @FXML private TableColumn<GoodsItem, String> tblLoadingMetres;
    @FXML private TableColumn<GoodsItem, String> tblShippingMark;
    @FXML private TableColumn<GoodsItem, String> tblGoodsDescription;

    @FXML private ButtonBar resultButtonBar;

    @Override
    public void initBindings() {
        // Choice items follow the logic's alias list, and the selection is two-way, so the logic
        // can preselect a user and also reads the user's choice.
        userSelectBox.itemsProperty().bind(viewLogic.userAliasesProperty());
        userSelectBox.valueProperty().bindBidirectional(viewLogic.selectedUserProperty());

        // While a search runs, the whole form is disabled and the spinner shows, so no further
        // search can be started from the form in the meantime.
        searchFieldBlock.disableProperty().bind(viewLogic.searchInProgressProperty());
        loadingAnimation.visibleProperty().bind(viewLogic.searchInProgressProperty());

        formConsignmentNo.textProperty().bindBidirectional(viewLogic.consignmentNoSearchProperty());
        formOrderNo.textProperty().bindBidirectional(viewLogic.orderNoSearchProperty());

        formConsignmentNoButton.disableProperty().bind(viewLogic.consignmentNoSearchDisabledProperty());
        formConsignmentNoButton.setOnAction(viewLogic::searchByConsignmentNo);

        formOrderNoButton.disableProperty().bind(viewLogic.orderNoSearchDisabledProperty());
        formOrderNoButton.setOnAction(viewLogic::searchByOrderNo);

        // Result details and print buttons stay hidden until the logic reports a result.
        resultBox.visibleProperty().bind(viewLogic.resultExistsProperty());
        resultButtonBar.visibleProperty().bind(viewLogic.resultExistsProperty());

        initResultBindings();
        initGoodsTable();

        printAllButton.setOnAction(viewLogic::onPrintAll);
        printWaybillButton.setOnAction(viewLogic::onPrintWaybill);
        printDangerousButton.setOnAction(viewLogic::onPrintDangerous);

        // The logic decides when printing selected items is allowed; the selection listener added
        // in initGoodsTable is how it learns what is selected.
        printSelectedButton.disableProperty().bind(viewLogic.printSelectedDisabledProperty());
        printSelectedButton.setOnAction(viewLogic::onPrintSelected);
    }

    private void initResultBindings() {
        // Binds to the instance returned now; if the logic later swapped in a new object, these
        // labels would keep showing the old one.
        GuiConsignment consignment = viewLogic.getLoadedConsignment();
        resultConsignmentNo.textProperty().bind(consignment.consignmentNoProperty());
        resultOrderNo.textProperty().bind(consignment.orderNoProperty());
        resultFromCity.textProperty().bind(consignment.fromCityProperty());
        // Country and zip are joined by a hyphen, so AA and 12345 give "AA-12345".
        resultFromCountryAndZip.textProperty().bind(Bindings.format("%s-%s",
                consignment.fromCountryProperty(), consignment.fromZipProperty()));
        resultToCity.textProperty().bind(consignment.toCityProperty());
        resultToCountryAndZip.textProperty().bind(Bindings.format("%s-%s",
                consignment.toCountryProperty(), consignment.toZipProperty()));
        viewingConsignmentLabel.textProperty().bind(customStringBinding(consignment.transportProductDefinitionNameProperty()));

        // For example, prefix "Weight:", 12.5 and "kg" give "Weight: 12.50 kg".
        ObservableValue<String> totalWeight = concatString("Weight:", consignment.totalWeightProperty(), consignment.totalWeightUnitProperty());
        ObservableValue<String> totalVolume = concatString("Volume:", consignment.totalVolumeProperty(), consignment.totalVolumeUnitProperty());
        resultTotalWeight.textProperty().bind(totalWeight);
        resultTotalVolume.textProperty().bind(totalVolume);

        resultTotalLoadingMetres.visibleProperty().bind(consignment.totalLoadingMetresProperty().isNotEmpty());
        // Shown only for a non-empty value; a value of 3.4 reads "Loading metres: 3.4 m".
        resultTotalLoadingMetres.textProperty().bind(Bindings.format("Loading metres: %s", consignment.totalLoadingMetresProperty()).concat(" m"));

        resultTotalPalletSpace.visibleProperty().bind(consignment.totalPalletSpaceProperty().isNotEmpty());
        resultTotalPalletSpace.textProperty().bind(Bindings.format("Pallet space: %s", consignment.totalPalletSpaceProperty()));
    }

    /**
     * Title for the result box: "Viewing Consignment" alone when the name is null or blank,
     * otherwise followed by " - " and the name, as in "Viewing Consignment - Express"; binding in
     * the initializer block makes it recompute on each name change.
     */
    private StringBinding customStringBinding(StringProperty transportProductName) {
        return new StringBinding() {

            private String label = "Viewing Consignment";

            {
                super.bind(transportProductName);
            }

            @Override
            protected String computeValue() {
                String tpdName = transportProductName.get();
                if (StringUtils.isNotBlank(tpdName)) {
                    return label + " - " + tpdName;
                }
                return label;
            }
        };
    }

    private void initGoodsTable() {
        GuiConsignment consignment = viewLogic.getLoadedConsignment();
        // The table shows the consignment's own goods list, so changes to that list appear in the
        // rows.
        resultGoodsTable.itemsProperty().setValue(consignment.getGoodsItems());
        resultGoodsTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        // Multiple selection is enabled first; the logic's listener then sees every change to the
        // selected set.
        resultGoodsTable.getSelectionModel().getSelectedItems().addListener(viewLogic.selectedItemsListener());

        // The row number is the item's position plus one, so index 2 shows 3; indexOf matches by
        // equals, so an item equal to an earlier one shows the earlier number.
        tblRowNumberCol.setCellValueFactory(param ->
            new ReadOnlyObjectWrapper<>(resultGoodsTable.getItems().indexOf(param.getValue()) + 1));
        // The package count is the number of package ids; string turns a null package type into
        // "-".
        tblNoOfPackagesCol.setCellValueFactory(param -> string(String.valueOf(param.getValue().getPackageIds().size())));
        tblPackageTypeCol.setCellValueFactory(param -> string(param.getValue().getPackageType()));

        // Which concatString overload applies depends on the getter types; weight uses its own
        // unit, while the three dimensions share getLwhUnit.
        tblWeightCol.setCellValueFactory(item -> concatString(item.getValue().getWeight(), item.getValue().getWeightUnit()));
        tblLengthCol.setCellValueFactory(item -> concatString(item.getValue().getLength(), item.getValue().getLwhUnit()));
        tblWidthCol.setCellValueFactory(item -> concatString(item.getValue().getWidth(), item.getValue().getLwhUnit()));
        tblHeightCol.setCellValueFactory(item -> concatString(item.getValue().getHeight(), item.getValue().getLwhUnit()));

        // Change listeners run only when the value changes, so each column keeps its FXML
        // visibility until the first new value; here null hides the column, and any other value,
        // even an empty string, shows it.
        consignment.totalPalletSpaceProperty().addListener((observable, oldValue, newValue)
                -> tblPalletSpace.setVisible(newValue != null));

        consignment.totalLoadingMetresProperty().addListener((observable, oldValue, newValue)
                -> tblLoadingMetres.setVisible(newValue != null));

        // The goods description and shipping mark columns follow the consignment's boolean exists
        // flags.
        consignment.goodsDescriptionExists().addListener((observable, oldValue, newValue)
                -> tblGoodsDescription.setVisible(newValue));

        consignment.shippingMarkExists().addListener((observable, oldValue, newValue)
                -> tblShippingMark.setVisible(newValue));

        tblLoadingMetres.setCellValueFactory(goodsItem ->
            concatString(goodsItem.getValue().getLoadingMetres(), "m"));

        tblPalletSpace.setCellValueFactory(goodsItem ->
            new SimpleStringProperty(goodsItem.getValue().getPalletSpace()));

        tblShippingMark.setCellValueFactory(goodsItem ->
            new SimpleStringProperty(goodsItem.getValue().getShippingMark()));

        tblGoodsDescription.setCellValueFactory(goodsItem ->
            new SimpleStringProperty(goodsItem.getValue().getGoodsDescription()));
    }

    /**
     * A negative value gives an empty cell and a blank unit becomes "?"; for example, 2.5 and "cm"
     * give "2.50 cm".
     */
    private ObservableValue<String> concatString(float input, String trailingUnit) {
        if (input < 0f) return new SimpleStringProperty("");
        if (StringUtils.isBlank(trailingUnit)) trailingUnit = "?";
        return Bindings.format("%.2f %s", input, trailingUnit);
    }

    /**
     * String variant: the input is used as it is, followed by a space and the unit, with "?"
     * standing in for a blank unit.
     */
    private ObservableValue<String> concatString(String input, String trailingUnit) {
        if (StringUtils.isBlank(trailingUnit)) trailingUnit = "?";
        return Bindings.format("%s %s", input, trailingUnit);
    }

    /**
     * The blank-unit check runs once, at bind time, and writes "?" into the consignment's unit
     * property itself; a unit that turns blank later is shown blank.
     */
    private ObservableValue<String> concatString(String prefix, FloatProperty input, StringProperty trailingUnit) {
        if (StringUtils.isBlank(trailingUnit.getValue())) trailingUnit.setValue("?");
        return Bindings.format("%s %.2f %s", prefix, input, trailingUnit);
    }

    /**
     * Wraps a value for a cell, showing null as "-".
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
        // Only a LookupIntent is handled; any other intent is ignored.
        if (!(intent instanceof LookupIntent)) return;
        viewLogic.handleIntent((LookupIntent)intent);
    }

}
