/*
 * Shows a support contact form whose fields are bound both ways to the form model in
 * SupportViewLogic, with user alias choices supplied by the logic. The send button's label and
 * disabled state follow the logic's sending state, and clicking it calls the logic's send handler.
 * The intro label text is built locally.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.gui.fxview.View;
import com.galnera.printegrator.gui.viewlogic.SupportViewLogic;
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import java.util.StringJoiner;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

import javax.inject.Inject;

public class SupportView extends View {

	@FXML private Label supportIntro;

	@FXML private TextField emailField;
	@FXML private ChoiceBox<String> userAlias;
	@FXML private TextField subjectField;
	@FXML private TextArea bodyField;

	@FXML private Button sendButton;

	@Inject
	private SupportViewLogic viewLogic;

	@Override
	public void initBindings() {
		supportIntro.setText(supportIntroText());

		// The alias list comes from the logic, and the chosen alias is written into the form model
		// by the binding below.
		userAlias.itemsProperty().bind(viewLogic.userAliasesProperty());
		emailField.textProperty().bindBidirectional(viewLogic.getForm().emailProperty());
		userAlias.valueProperty().bindBidirectional(viewLogic.getForm().userAliasProperty());
		subjectField.textProperty().bindBidirectional(viewLogic.getForm().subjectProperty());
		bodyField.textProperty().bindBidirectional(viewLogic.getForm().bodyProperty());

		sendButton.textProperty().bind(viewLogic.sendButtonTextProperty());
		// The button stays disabled while a send is in progress, so a second click cannot start
		// another send until the first one finishes.
		sendButton.disableProperty().bind(viewLogic.sendInProgressProperty());
		sendButton.setOnAction(viewLogic::onSend);
	}

	@Override
	public ViewLogic getViewLogic() {
		return viewLogic;
	}

	/**
	 * The joiner puts one newline between lines. The extra newline on the third line leaves a
	 * blank line before the last line.
	 */
	private String supportIntroText() {
		StringJoiner sj = new StringJoiner("\n");
		sj.add("Need to get in contact with Example Freight Customer Service?");
		sj.add("Want to report unexpected behavior/bugs?");
		sj.add("Fill out this form below, and our support department will be in contact with you.\n");
		sj.add("You can also reach the support via telephone at +00 0 - 000 00 00");
		return sj.toString();
	}
}
