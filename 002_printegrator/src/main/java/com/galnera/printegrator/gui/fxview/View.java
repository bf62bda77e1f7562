/*
 * Base screen: FXMLLoader fills fxmlView with the root node by fx:id; after injection, bindings
 * are wired, then the logic starts.
 */
package com.galnera.printegrator.gui.fxview;

import javafx.fxml.FXML;
import javafx.scene.Node;

import javax.annotation.PostConstruct;

public abstract class View implements FxmlView {

    @FXML private Node fxmlView;

    @Override
    public Node getFxmlView() {
        return fxmlView;
    }

    @PostConstruct
    private void postConstruct() {
        initBindings();
        getViewLogic().initViewLogic();
    }
}
