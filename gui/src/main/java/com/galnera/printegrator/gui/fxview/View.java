/*
 * Base for screen controllers: holds the FXML root node and, once Spring has built the bean, sets
 * up bindings before starting the view logic.
 */
package com.galnera.printegrator.gui.fxview;

import javafx.fxml.FXML;
import javafx.scene.Node;

import javax.annotation.PostConstruct;

public abstract class View implements FxmlView
{
	@FXML
	private Node view;

	@Override
	public Node getView()
	{
		return view;
	}

	@PostConstruct
	private void postConstruct()
	{
		initBindings();
		getViewLogic().initViewLogic();
	}
}
