/*
 * Backs the support request form with four text properties. validate collects one message per
 * failing field into a ValidationResult. populateFrom and applyOn copy email, subject and body
 * between the form and a SupportRequest. The user alias is checked by validate but is not among
 * the fields those two methods copy.
 */
package com.galnera.printegrator.gui.guimodel;

import com.galnera.printegrator.core.model.communication.support.SupportRequest;
import com.galnera.printegrator.core.utils.InputData;
import com.galnera.printegrator.core.utils.ValidationResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.apache.commons.lang3.StringUtils;

public class GuiSupportRequest implements InputData<SupportRequest> {

    private final StringProperty email = new SimpleStringProperty();
    private final StringProperty userAlias = new SimpleStringProperty();
    private final StringProperty subject = new SimpleStringProperty();
    private final StringProperty body = new SimpleStringProperty();

    private static final String VALID_EMAIL_REGEXP = "[a-zA-Z0-9_%+-]+(\\.[a-zA-Z0-9_%+-]+)*@[a-zA-Z0-9-.]+\\.[a-zA-Z]+";

    @Override
    public void populateFrom(SupportRequest obj) {
        this.email.setValue(obj.getEmail());
        this.subject.setValue(obj.getSubject());
        this.body.setValue(obj.getBody());
    }

    @Override
    public void applyOn(SupportRequest obj) {
        obj.setEmail(getEmail());
        obj.setSubject(getSubject());
        obj.setBody(getBody());
    }

    public ValidationResult validate() {
        // Every check runs without stopping at the first failure, so an empty form yields four
        // messages in the order email, user, subject, body.
        ValidationResult result = ValidationResult.empty();

        // isBlank comes first so the short-circuit keeps emailValid from passing a null email to
        // Pattern.matcher, which would throw NullPointerException.
        if (StringUtils.isBlank(getEmail()) || !emailValid()) {
            result.addError("A valid email address is required");
        }

        if (StringUtils.isBlank(getUserAlias())) {
            result.addError("Please select a user");
        }

        if (StringUtils.isBlank(getSubject())) {
            result.addError("Please enter a message subject");
        }

        if (StringUtils.isBlank(getBody())) {
            result.addError("Please enter a support message");
        }

        return result;
    }

    public String getEmail() {
        return email.get();
    }

    public StringProperty emailProperty() {
        return email;
    }

    public String getUserAlias() {
        return userAlias.get();
    }

    public StringProperty userAliasProperty() {
        return userAlias;
    }

    public String getSubject() {
        return subject.get();
    }

    public StringProperty subjectProperty() {
        return subject;
    }

    public String getBody() {
        return body.get();
    }

    public StringProperty bodyProperty() {
        return body;
    }

    /**
     * Compiled once when the class loads and shared by all instances.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile(VALID_EMAIL_REGEXP);

    private boolean emailValid() {
        Matcher matcher = EMAIL_PATTERN.matcher(getEmail());
        return matcher.matches();
    }
}
