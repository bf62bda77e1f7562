/*
 * Mirrors a User as JavaFX properties for the user settings form: populateFrom copies each field
 * of a User in and applyOn writes each one back onto a given User, id included. Because the form
 * binds text fields, the polling interval is held as text and parsed on apply, with 3 used for
 * negative or unparsable input. A null user passed to populateFrom leaves the current values in
 * place.
 */
package com.galnera.printegrator.gui.guimodel;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.constants.LabelFormat;
import com.galnera.printegrator.core.utils.InputData;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class GuiUser implements InputData<User> {

    /**
     * No accessor exposes the id, so no control can bind or edit it; it passes only from
     * populateFrom to applyOn.
     */
    private final StringProperty id = new SimpleStringProperty();
    private final StringProperty alias = new SimpleStringProperty();

    private final StringProperty userName = new SimpleStringProperty();
    private final StringProperty domainName = new SimpleStringProperty();
    private final StringProperty password = new SimpleStringProperty();

    private final BooleanProperty enableFileWatcher = new SimpleBooleanProperty();
    private final BooleanProperty enableAutomaticPrinting = new SimpleBooleanProperty();
    private final BooleanProperty enableMultiUser = new SimpleBooleanProperty();

    private final StringProperty pollingIntervalSeconds = new SimpleStringProperty();
    private final StringProperty watchingPath = new SimpleStringProperty();
    private final StringProperty filenameFilter = new SimpleStringProperty();

    private final ObjectProperty<LabelFormat> preferredLabelFormat = new SimpleObjectProperty<>();
    private final StringProperty labelPrinterAddress = new SimpleStringProperty();
    private final StringProperty documentPrinterAddress = new SimpleStringProperty();
    private final StringProperty documentCopyLocation = new SimpleStringProperty();

    @Override
    public void populateFrom(User user) {
        // Returning early keeps the values of the last populated user, so bound form fields go on
        // showing them.
        if(user == null) {
            return;
        }
        this.id.setValue(user.getId());
        this.alias.setValue(user.getAlias());
        this.userName.setValue(user.getUserName());
        this.domainName.setValue(user.getDomainName());
        this.password.setValue(user.getPassword());

        this.enableFileWatcher.setValue(user.isEnableFileWatcher());
        this.enableAutomaticPrinting.setValue(user.isEnableAutomaticPrinting());
        this.enableMultiUser.setValue(user.isEnableMultiUser());

        this.watchingPath.setValue(user.getWatchingPath());
        // The int interval becomes text for the bound field, e.g. 5 becomes "5"; applyOn parses it
        // back.
        this.pollingIntervalSeconds.setValue(String.valueOf(user.getPollingIntervalSeconds()));
        this.filenameFilter.setValue(user.getFilenameFilter());

        this.preferredLabelFormat.setValue(user.getPreferredLabelFormat());
        this.labelPrinterAddress.setValue(user.getLabelPrinterAddress());
        this.documentPrinterAddress.setValue(user.getDocumentPrinterAddress());
        this.documentCopyLocation.setValue(user.getDocumentCopyLocation());
    }

    @Override
    public void applyOn(User user) {
        // The target must not be null: the first setter call would throw NullPointerException.
        user.setId(this.id.get());
        user.setAlias(this.alias.get());
        user.setUserName(this.userName.get());
        user.setDomainName(this.domainName.get());
        user.setPassword(this.password.get());
        user.setEnableFileWatcher(this.enableFileWatcher.get());
        user.setEnableAutomaticPrinting(this.enableAutomaticPrinting.get());
        user.setEnableMultiUser(this.enableMultiUser.get());
        user.setWatchingPath(this.watchingPath.get());
        user.setPollingIntervalSeconds(parse(this.pollingIntervalSeconds.get()));
        user.setFilenameFilter(this.filenameFilter.get());
        user.setPreferredLabelFormat(this.preferredLabelFormat.get());
        user.setLabelPrinterAddress(this.labelPrinterAddress.get());
        user.setDocumentPrinterAddress(this.documentPrinterAddress.get());
        user.setDocumentCopyLocation(this.documentCopyLocation.get());
    }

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

    public StringProperty watchingPathProperty() {
        return watchingPath;
    }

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

    /**
     * Accepts zero and above: "10" gives 10 and "0" gives 0, while "-5" gives 3 through the sign
     * check; "", "abc", null and anything above Integer.MAX_VALUE give 3 because Integer.parseInt
     * throws NumberFormatException for them.
     */
    private int parse(String text) {
        try {
            int parsed = Integer.parseInt(text);
            return parsed >= 0 ? parsed : 3;
        } catch (NumberFormatException e) {
            return 3;
        }
    }
}
