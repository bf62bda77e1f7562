/*
 * Builds the support contact form: static intro text plus fields two-way bound to the form held by
 * SupportViewLogic, which also supplies the alias choices and the send button's text and disabled
 * state.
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

    @FXML
    private Label supportIntro;
    @FXML
    private TextField emailField;
    @FXML
    private ChoiceBox<String> userAlias;
    @FXML
    private TextField subjectField;
    @FXML
    private TextArea bodyField;
    @FXML
    private Button sendButton;

    @Inject
    private SupportViewLogic viewLogic;

    @Override
    public void initBindings() {
        supportIntro.setText(supportIntroText());
        // Alias choices come from the view logic, while the chosen value is bound both ways to the
        // form.
        userAlias.itemsProperty().bind(viewLogic.userAliasesProperty());
        // Bidirectional bindings keep the fields and the logic's form in sync, so edits in either
        // one show up in the other.
        emailField.textProperty().bindBidirectional(viewLogic.getForm().emailProperty());
        userAlias.valueProperty().bindBidirectional(viewLogic.getForm().userAliasProperty());
        subjectField.textProperty().bindBidirectional(viewLogic.getForm().subjectProperty());
        bodyField.textProperty().bindBidirectional(viewLogic.getForm().bodyProperty());

        sendButton.textProperty().bind(viewLogic.sendButtonTextProperty());
        // The button stays disabled while a send is in progress, which prevents a second
        // submission.
        sendButton.disableProperty().bind(viewLogic.sendInProgressProperty());
        sendButton.setOnAction(viewLogic::onSend);
    }

    @Override
    public ViewLogic getViewLogic() {
        return viewLogic;
    }

    /**
     * Lines are joined with newlines; the third line's trailing newline leaves a blank line before
     * the telephone sentence.
     */
    private String supportIntroText() {
        StringJoiner sj = new StringJoiner("\n");
        sj.add("Need to get in contact with Contoso Support?");
        sj.add("Want to report unexpected behavior/bugs?");
        sj.add("Fill out this form below, and our support department will be in contact with you.\n");
        sj.add("You can also reach the support via telephone at +00 0 - 000 00 00");
        return sj.toString();
    }

}
