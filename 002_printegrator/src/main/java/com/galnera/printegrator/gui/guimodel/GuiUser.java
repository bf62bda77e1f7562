/*
 * Holds a user's settings as JavaFX properties so form controls can bind to them, and copies them
 * to and from a core User. populateFrom loads every field from a User, turning the polling
 * interval into text and reading each document flag by its Document.Type name from the user's
 * other-documents lookup. applyOn writes every field back, parsing the interval text into an int.
 * The property accessors hand out the live property objects, so edits made through bindings land
 * here and reach the User only when applyOn is next called. The usual order is populateFrom, then
 * edits in the form, then applyOn.
 */
package com.galnera.printegrator.gui.guimodel;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.constants.LabelFormat;
import com.galnera.printegrator.core.utils.InputData;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class GuiUser implements InputData<User>
{
    /**
     * No accessor exposes this property, so the value populateFrom copies in is the one applyOn
     * writes back.
     */
    private final StringProperty id;
    private final StringProperty alias;
    private final StringProperty userName;
    private final StringProperty domainName;
    private final StringProperty password;
    private final BooleanProperty enableFileWatcher;
    private final BooleanProperty enableAutomaticPrinting;
    private final BooleanProperty enableMultiUser;
    /**
     * Kept as text so it can bind to a text input; populateFrom turns the User's int into a string
     * and applyOn parses it back through parse.
     */
    private final StringProperty pollingIntervalSeconds;
    private final StringProperty watchingPath;
    private final StringProperty filenameFilter;
    /**
     * Holds null until populateFrom copies a LabelFormat in.
     */
    private final ObjectProperty<LabelFormat> preferredLabelFormat;
    private final StringProperty labelPrinterAddress;
    private final StringProperty documentPrinterAddress;
    private final StringProperty documentCopyLocation;
    /**
     * Each document flag mirrors one entry of the User's other-documents lookup, keyed by the name
     * of a Document.Type constant.
     */
    private final BooleanProperty enableReceiptDocument;
    private final BooleanProperty enablePickListDocument;
    private final BooleanProperty enableEDDocument;
    private final BooleanProperty enableProformaDocument;
    private final BooleanProperty enableDangerousGoodsDocument;
    private final BooleanProperty enableGoodsInvoice;
    private final BooleanProperty enableCommercialDocument;
    private final BooleanProperty enableCustomsInvoiceDocument;
    private final BooleanProperty enableCustomDocument;

    /**
     * Every property starts empty: string and label-format properties hold null and boolean ones
     * false. So applyOn on a never-populated instance writes nulls, false flags and, through
     * parse, an interval of 3.
     */
    public GuiUser() {
        id = new SimpleStringProperty();
        alias = new SimpleStringProperty();
        userName = new SimpleStringProperty();
        domainName = new SimpleStringProperty();
        password = new SimpleStringProperty();
        enableFileWatcher = new SimpleBooleanProperty();
        enableAutomaticPrinting = new SimpleBooleanProperty();
        enableMultiUser = new SimpleBooleanProperty();
        pollingIntervalSeconds = new SimpleStringProperty();
        watchingPath = new SimpleStringProperty();
        filenameFilter = new SimpleStringProperty();
        preferredLabelFormat = new SimpleObjectProperty<>();
        labelPrinterAddress = new SimpleStringProperty();
        documentPrinterAddress = new SimpleStringProperty();
        documentCopyLocation = new SimpleStringProperty();
        enableReceiptDocument = new SimpleBooleanProperty();
        enablePickListDocument = new SimpleBooleanProperty();
        enableEDDocument = new SimpleBooleanProperty();
        enableProformaDocument = new SimpleBooleanProperty();
        enableDangerousGoodsDocument = new SimpleBooleanProperty();
        enableGoodsInvoice = new SimpleBooleanProperty();
        enableCommercialDocument = new SimpleBooleanProperty();
        enableCustomsInvoiceDocument = new SimpleBooleanProperty();
        enableCustomDocument = new SimpleBooleanProperty();
    }

    @Override
    public void populateFrom(final User user)
    {
        // A null user leaves all properties as they were rather than clearing them.
        if (user == null) {
            return;
        }
        id.setValue(user.getId());
        alias.setValue(user.getAlias());
        userName.setValue(user.getUserName());
        domainName.setValue(user.getDomainName());
        password.setValue(user.getPassword());
        enableFileWatcher.setValue(user.isEnableFileWatcher());
        enableAutomaticPrinting.setValue(user.isEnableAutomaticPrinting());
        enableMultiUser.setValue(user.isEnableMultiUser());
        watchingPath.setValue(user.getWatchingPath());
        // The int becomes text such as "30"; applyOn reverses this through parse.
        pollingIntervalSeconds.setValue(String.valueOf(user.getPollingIntervalSeconds()));
        filenameFilter.setValue(user.getFilenameFilter());
        preferredLabelFormat.setValue(user.getPreferredLabelFormat());
        labelPrinterAddress.setValue(user.getLabelPrinterAddress());
        documentPrinterAddress.setValue(user.getDocumentPrinterAddress());
        documentCopyLocation.setValue(user.getDocumentCopyLocation());
        // If a lookup returns null, BooleanProperty.setValue stores false, so a document type with
        // no entry shows as disabled.
        enableReceiptDocument.setValue(user.getOtherDocuments().get(Document.Type.RECEIPT.name()));
        enablePickListDocument.setValue(user.getOtherDocuments().get(Document.Type.PICK_LIST.name()));
        enableEDDocument.setValue(user.getOtherDocuments().get(Document.Type.ED.name()));
        enableProformaDocument.setValue(user.getOtherDocuments().get(Document.Type.PROFORMA.name()));
        enableDangerousGoodsDocument.setValue(user.getOtherDocuments().get(Document.Type.DANGEROUS.name()));
        enableGoodsInvoice.setValue(user.getOtherDocuments().get(Document.Type.GOODS_INVOICE.name()));
        enableCommercialDocument.setValue(user.getOtherDocuments().get(Document.Type.COMMERCIAL.name()));
        enableCustomsInvoiceDocument.setValue(user.getOtherDocuments().get(Document.Type.CUSTOMS_INVOICE.name()));
        enableCustomDocument.setValue(user.getOtherDocuments().get(Document.Type.CUSTOM_DOCUMENT.name()));
    }

    @Override
    public void applyOn(final User user)
    {
        // The user must be non-null, since this method has no null guard like populateFrom. Every
        // field is overwritten, including id, which no accessor exposes.
        user.setId(id.get());
        user.setAlias(alias.get());
        user.setUserName(userName.get());
        user.setDomainName(domainName.get());
        user.setPassword(password.get());
        user.setEnableFileWatcher(enableFileWatcher.get());
        user.setEnableAutomaticPrinting(enableAutomaticPrinting.get());
        user.setEnableMultiUser(enableMultiUser.get());
        user.setWatchingPath(watchingPath.get());
        // The interval is validated only here: "45" stores 45, while "-5", "abc", " 45" or null
        // store 3.
        user.setPollingIntervalSeconds(parse(pollingIntervalSeconds.get()));
        user.setFilenameFilter(filenameFilter.get());
        user.setPreferredLabelFormat(preferredLabelFormat.get());
        user.setLabelPrinterAddress(labelPrinterAddress.get());
        user.setDocumentPrinterAddress(documentPrinterAddress.get());
        user.setDocumentCopyLocation(documentCopyLocation.get());
        // Flags are written back under the same Document.Type names that populateFrom read, so
        // each document setting round-trips between the two methods.
        user.setOtherDocument(Document.Type.RECEIPT.name(), enableReceiptDocument.get());
        user.setOtherDocument(Document.Type.PICK_LIST.name(), enablePickListDocument.get());
        user.setOtherDocument(Document.Type.ED.name(), enableEDDocument.get());
        user.setOtherDocument(Document.Type.PROFORMA.name(), enableProformaDocument.get());
        user.setOtherDocument(Document.Type.DANGEROUS.name(), enableDangerousGoodsDocument.get());
        user.setOtherDocument(Document.Type.GOODS_INVOICE.name(), enableGoodsInvoice.get());
        user.setOtherDocument(Document.Type.COMMERCIAL.name(), enableCommercialDocument.get());
        user.setOtherDocument(Document.Type.CUSTOMS_INVOICE.name(), enableCustomsInvoiceDocument.get());
        user.setOtherDocument(Document.Type.CUSTOM_DOCUMENT.name(), enableCustomDocument.get());
    }

    /**
     * Accessors return the live property rather than its current value, so a control bound to one
     * writes straight into this object.
     */
    public StringProperty aliasProperty() {
        return alias;
    }

    public StringProperty userNameProperty() {
        return userName;
    }

    public StringProperty domainNameProperty() {
        return domainName;
    }

    public StringProperty passwordProperty() {
        return password;
    }

    public BooleanProperty enableFileWatcherProperty() {
        return enableFileWatcher;
    }

    public BooleanProperty enableAutomaticPrintingProperty() {
        return enableAutomaticPrinting;
    }

    public BooleanProperty enableMultiUserProperty() {
        return enableMultiUser;
    }

    /**
     * Plain getters and setters read or set the same property that the matching ...Property method
     * exposes; only some document flags have them.
     */
    public boolean isEnableReceiptDocument() {
        return enableReceiptDocument.get();
    }

    public BooleanProperty enableReceiptDocumentProperty() {
        return enableReceiptDocument;
    }

    public boolean isEnablePickListDocument() {
        return enablePickListDocument.get();
    }

    public BooleanProperty enablePickListDocumentProperty() {
        return enablePickListDocument;
    }

    public boolean isEnableEDDocument() {
        return enableEDDocument.get();
    }

    public BooleanProperty enableEDDocumentProperty() {
        return enableEDDocument;
    }

    public boolean isEnableProformaDocument() {
        return enableProformaDocument.get();
    }

    public BooleanProperty enableProformaDocumentProperty() {
        return enableProformaDocument;
    }

    public BooleanProperty enableDangerousGoodsDocumentProperty() {
        return enableDangerousGoodsDocument;
    }

    public BooleanProperty enableCustomsInvoiceDocumentProperty() {
        return enableCustomsInvoiceDocument;
    }

    public boolean isEnableGoodsInvoice() {
        return enableGoodsInvoice.get();
    }

    /**
     * Although the name ends in Document, this returns the enableGoodsInvoice property.
     */
    public BooleanProperty enableGoodsInvoiceDocumentProperty() {
        return enableGoodsInvoice;
    }

    public void setEnableGoodsInvoice(boolean enableGoodsInvoice) {
        this.enableGoodsInvoice.set(enableGoodsInvoice);
    }

    public boolean isEnableCommercialDocument() {
        return enableCommercialDocument.get();
    }

    public BooleanProperty enableCommercialDocumentProperty() {
        return enableCommercialDocument;
    }

    public void setEnableCommercialDocument(boolean enableCommercialDocument) {
        this.enableCommercialDocument.set(enableCommercialDocument);
    }

    /**
     * Uses a get prefix rather than is; it reads the same flag that enableCustomDocumentProperty
     * exposes.
     */
    public boolean getEnableCustomDocument() {
        return enableCustomDocument.get();
    }

    public BooleanProperty enableCustomDocumentProperty() {
        return enableCustomDocument;
    }

    public void setEnableCustomDocument(boolean enableCustomDocument) {
        this.enableCustomDocument.set(enableCustomDocument);
    }

    public StringProperty watchingPathProperty() {
        return watchingPath;
    }

    /**
     * Bound as free text, so any string can be typed here; only applyOn turns it into a number.
     */
    public StringProperty pollingIntervalSecondsProperty() {
        return pollingIntervalSeconds;
    }

    public StringProperty filenameFilterProperty() {
        return filenameFilter;
    }

    public ObjectProperty<LabelFormat> preferredLabelFormatProperty() {
        return preferredLabelFormat;
    }

    public StringProperty labelPrinterAddressProperty() {
        return labelPrinterAddress;
    }

    public StringProperty documentPrinterAddressProperty() {
        return documentPrinterAddress;
    }

    public StringProperty documentCopyLocationProperty() {
        return documentCopyLocation;
    }

    // Falls back to 3 for negative or non-numeric input
    private int parse(final String text) {
        try {
            // Integer.parseInt throws NumberFormatException for null, empty, whitespace-padded,
            // non-digit and out-of-int-range text, and all of these end in the catch.
            final int parsed = Integer.parseInt(text);
            // Zero passes the check, so "0" stores 0, while "-1" falls back to 3.
            return (parsed >= 0) ? parsed : 3;
        } catch (NumberFormatException ignored) {
            return 3;
        }
    }
}
