/*
 * Contract for screen controllers: control bindings, view logic and root node.
 */
package com.galnera.printegrator.gui.fxview;

import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import javafx.scene.Node;

public interface FxmlView
{
	void initBindings();

	ViewLogic getViewLogic();

	Node getView();
}
