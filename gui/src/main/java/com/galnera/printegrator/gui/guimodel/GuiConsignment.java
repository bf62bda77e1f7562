/*
 * Mirrors a Consignment as JavaFX properties so controls can bind to its fields. populateFrom
 * copies each scalar field, refills the goods item list and derives two flags telling whether any
 * goods item carries a goods description or a shipping mark. Until populateFrom runs, the string
 * properties hold null except the loading metres and pallet space, which hold "", and both flags
 * are true.
 */
package com.galnera.printegrator.gui.guimodel;

import com.galnera.printegrator.core.model.Consignment;
import com.galnera.printegrator.core.model.GoodsItem;
import com.galnera.printegrator.core.utils.InputData;

import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class GuiConsignment implements InputData<Consignment> {

    private final StringProperty transportProductDefinitionName = new SimpleStringProperty();

    private final StringProperty consignmentNo = new SimpleStringProperty();
    private final StringProperty orderNo = new SimpleStringProperty();

    private final StringProperty fromZip = new SimpleStringProperty();
    private final StringProperty fromCity = new SimpleStringProperty();
    private final StringProperty fromCountry = new SimpleStringProperty();

    private final StringProperty toZip = new SimpleStringProperty();
    private final StringProperty toCity = new SimpleStringProperty();
    private final StringProperty toCountry = new SimpleStringProperty();

    /**
     * Weight and volume are numeric properties while their units are separate text, so a view
     * combines the two itself.
     */
    private final FloatProperty totalWeight = new SimpleFloatProperty();
    private final StringProperty totalWeightUnit = new SimpleStringProperty();
    private final FloatProperty totalVolume = new SimpleFloatProperty();
    private final StringProperty totalVolumeUnit = new SimpleStringProperty();

    /**
     * Both default to true, so anything bound before the first populateFrom treats descriptions
     * and marks as present.
     */
    private final BooleanProperty goodsDescriptionExists = new SimpleBooleanProperty(true);
    private final BooleanProperty shippingMarkExists = new SimpleBooleanProperty(true);

    /**
     * These two start as empty strings instead of null; after populateFrom they hold whatever the
     * consignment returns.
     */
    private final StringProperty totalLoadingMetres = new SimpleStringProperty("");
    private final StringProperty totalPalletSpace = new SimpleStringProperty("");

    /**
     * The same list instance is kept for the object's life and refilled by setAll, so a table
     * given this list once follows every later consignment.
     */
    private final ObservableList<GoodsItem> goodsItems = FXCollections.observableArrayList();

    @Override
    public void populateFrom(Consignment consignment) {
        this.transportProductDefinitionName.setValue(consignment.getTransportProductDefinitionName());

        this.consignmentNo.setValue(consignment.getConsignmentNo());
        this.orderNo.setValue(consignment.getOrderNo());

        this.fromZip.setValue(consignment.getFromZip());
        this.fromCity.setValue(consignment.getFromCity());
        this.fromCountry.setValue(consignment.getFromCountry());

        this.toZip.setValue(consignment.getToZip());
        this.toCity.setValue(consignment.getToCity());
        this.toCountry.setValue(consignment.getToCountry());

        // If the consignment's getter returns a boxed null, FloatProperty.setValue stores 0
        // instead.
        this.totalWeight.setValue(consignment.getTotalWeight());
        this.totalWeightUnit.setValue(consignment.getTotalWeightUnit());
        this.totalVolume.setValue(consignment.getTotalVolume());
        this.totalVolumeUnit.setValue(consignment.getTotalVolumeUnit());

        this.totalLoadingMetres.setValue(consignment.getTotalLoadingMetres());
        this.totalPalletSpace.setValue(consignment.getTotalPalletSpace());

        // setAll replaces the contents in a single change, so list listeners see one replacement
        // instead of a clear followed by adds.
        this.goodsItems.setAll(consignment.getGoodsItems());

        // A flag is true when at least one item has a non-null value: descriptions null,
        // "Pallets", null give true, an empty item list gives false because anyMatch on an empty
        // stream is false, and a blank string counts as present since only null is tested.
        this.goodsDescriptionExists.setValue(consignment.getGoodsItems().stream().map(GoodsItem::getGoodsDescription).anyMatch(Objects::nonNull));
        this.shippingMarkExists.setValue(consignment.getGoodsItems().stream().map(GoodsItem::getShippingMark).anyMatch(Objects::nonNull));
    }

    @Override
    public void applyOn(Consignment object) {
    }

    public StringProperty consignmentNoProperty() {
        return consignmentNo;
    }

    public StringProperty transportProductDefinitionNameProperty() {
        return transportProductDefinitionName;
    }

    public StringProperty totalLoadingMetresProperty() {
        return totalLoadingMetres;
    }

    public StringProperty totalPalletSpaceProperty() {
        return totalPalletSpace;
    }

    public StringProperty orderNoProperty() {
        return orderNo;
    }

    public StringProperty fromZipProperty() {
        return fromZip;
    }

    public StringProperty fromCityProperty() {
        return fromCity;
    }

    public StringProperty fromCountryProperty() {
        return fromCountry;
    }

    public StringProperty toZipProperty() {
        return toZip;
    }

    public StringProperty toCityProperty() {
        return toCity;
    }

    public StringProperty toCountryProperty() {
        return toCountry;
    }

    public FloatProperty totalWeightProperty() {
        return totalWeight;
    }

    public StringProperty totalWeightUnitProperty() {
        return totalWeightUnit;
    }

    public FloatProperty totalVolumeProperty() {
        return totalVolume;
    }

    public StringProperty totalVolumeUnitProperty() {
        return totalVolumeUnit;
    }

    public ObservableList<GoodsItem> getGoodsItems() {
        return goodsItems;
    }

    /**
     * Unlike the other accessors this one has no Property suffix, but it still returns the
     * property itself, not its boolean value.
     */
    public BooleanProperty goodsDescriptionExists() {
        return goodsDescriptionExists;
    }

    public BooleanProperty shippingMarkExists() {
        return shippingMarkExists;
    }
}
