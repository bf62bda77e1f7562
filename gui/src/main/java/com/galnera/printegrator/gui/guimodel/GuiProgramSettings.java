/*
 * Converts between a Settings object and JavaFX properties for the program settings form:
 * populateFrom copies each field in and applyOn writes each one back onto a given Settings. The
 * proxy port is held as text so a text field can bind to it and is parsed back to an int on apply,
 * with 80 used when the text is not a non-negative integer.
 */
package com.galnera.printegrator.gui.guimodel;

import com.galnera.printegrator.core.model.Settings;
import com.galnera.printegrator.core.model.constants.LogLevel;
import com.galnera.printegrator.core.model.constants.GalneraEnv;
import com.galnera.printegrator.core.utils.InputData;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class GuiProgramSettings implements InputData<Settings> {

    private final ObjectProperty<GalneraEnv> environment = new SimpleObjectProperty<>();
    private final BooleanProperty enableProxy = new SimpleBooleanProperty();
    private final BooleanProperty storeFiles = new SimpleBooleanProperty();
    private final StringProperty proxyAddress = new SimpleStringProperty();
    private final StringProperty proxyPort = new SimpleStringProperty();
    private final ObjectProperty<LogLevel> logLevel = new SimpleObjectProperty<>();

    @Override
    public void populateFrom(Settings obj) {
        this.environment.setValue(obj.getEnvironment());
        this.enableProxy.setValue(obj.isEnableProxy());
        this.storeFiles.setValue(obj.isStoreFiles());
        this.proxyAddress.setValue(obj.getProxyAddress());
        // The numeric port becomes text, e.g. 8080 becomes "8080"; applyOn reverses this through
        // parse.
        this.proxyPort.setValue(String.valueOf(obj.getProxyPort()));
        this.logLevel.setValue(obj.getLogLevel());
    }

    @Override
    public void applyOn(Settings obj) {
        obj.setEnvironment(environment.get());
        obj.setEnableProxy(enableProxy.get());
        obj.setStoreFiles(storeFiles.get());
        obj.setProxyAddress(proxyAddress.get());
        obj.setProxyPort(parse(proxyPort.get()));
        obj.setLogLevel(logLevel.get());
    }

    /**
     * "3128" gives 3128 and "0" gives 0, while "-1" gives 80 through the sign check; "abc", "
     * 8080" with a leading space and null also give 80, because Integer.parseInt throws
     * NumberFormatException for each of them.
     */
    private int parse(String text) {
        try {
            int parsed = Integer.parseInt(text);
            return parsed >= 0 ? parsed : 80;
        } catch (NumberFormatException e) {
            return 80;
        }
    }

    public ObjectProperty<GalneraEnv> environmentProperty() {
        return environment;
    }

    public ObjectProperty<LogLevel> logLevelProperty() {
        return logLevel;
    }

    public BooleanProperty enableProxyProperty() {
        return enableProxy;
    }

    public StringProperty proxyAddressProperty() {
        return proxyAddress;
    }

    public StringProperty proxyPortProperty() {
        return proxyPort;
    }

    public BooleanProperty storeFilesProperty() {
        return storeFiles;
    }

    public void setEnvironmentValue(GalneraEnv galneraEnv) {
        this.environment.setValue(galneraEnv);
    }

}
