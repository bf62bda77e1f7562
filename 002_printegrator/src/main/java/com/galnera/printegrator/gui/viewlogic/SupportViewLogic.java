/*
 * Backs a support-request form by validating a GuiSupportRequest and sending it as a multipart
 * POST to the support URL taken from program settings. The upload carries the selected user's
 * authentication, the program version and, when present, the local application log. The request
 * runs in a Task on a daemon thread, and the response is handled on the FX thread, where a warning
 * appears or the form is reset. sendInProgress is shared between the send path and the button
 * label binding. initViewLogic must run first to create that binding and load the user aliases.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.galnera.printegrator.core.events.UserChanges;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Authentication;
import com.galnera.printegrator.core.model.communication.support.SupportRequest;
import com.galnera.printegrator.core.model.communication.support.SupportResponse;
import com.galnera.printegrator.core.settings.ProgramSettingsService;
import com.galnera.printegrator.core.settings.UserSettingsService;
import com.galnera.printegrator.core.utils.ValidationResult;
import com.galnera.printegrator.gui.guimodel.GuiSupportRequest;
import com.galnera.printegrator.gui.utils.PopupService;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;

import javax.inject.Inject;

import org.springframework.core.env.Environment;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component
public class SupportViewLogic implements ViewLogic {

    /**
     * The view binds to this single instance; a successful send clears it by populating it from an
     * empty request.
     */
    private final GuiSupportRequest form = new GuiSupportRequest();

    private final BooleanProperty sendInProgress = new SimpleBooleanProperty(false);
    private final ObjectProperty<ObservableList<String>> userAliases = new SimpleObjectProperty<>();
    private final StringProperty sendButtonText = new SimpleStringProperty();

    @Inject
    private PopupService popupService;
    @Inject
    private RestTemplate restTemplate;
    @Inject
    private ProgramSettingsService programSettings;
    @Inject
    private UserSettingsService userSettings;
    @Inject
    private Environment env;

    @Override
    public void initViewLogic() {
        // A user change only refreshes the alias list; the alias already chosen in the form is
        // left as it is.
        UserChanges.onUpdate(u -> setUserAliases());
        UserChanges.onDelete(u -> setUserAliases());

        // For example, while sendInProgress is true the label reads "Sending...", and once it
        // returns to false it reads "Send" again.
        sendButtonText.bind(Bindings.createStringBinding(() -> sendInProgress.get() ? "Sending..." : "Send", sendInProgress));

        setUserAliases();
    }

    private void setUserAliases() {
        List<String> aliases = userSettings.getAllUsers().stream()
                .map(User::getAlias)
                .collect(Collectors.toList());

        userAliases.set(FXCollections.observableArrayList(aliases));
    }

    public void onSend(ActionEvent e) {
        ValidationResult validationResult = form.validate();

        // When validation fails, the collected error message is shown and nothing is sent.
        if (!validationResult.isSuccessful()) {
            popupService.showWarning("Invalid input", validationResult.buildErrorMessage());
        } else {
            sendSupportRequest();
        }
    }

    private void sendSupportRequest() {
        // Raised on the FX thread before the worker starts; it is lowered only in requestSent.
        sendInProgress.setValue(true);

        Task<SupportResponse> sendRequestTask = createTask();
        Thread runner = new Thread(sendRequestTask, "SupportRequestSender");
        runner.setDaemon(true);
        runner.start();
    }

    private Task<SupportResponse> createTask() {
        return new Task<SupportResponse>() {

            {
                this.setOnSucceeded(event -> SupportViewLogic.this.requestSent(this.getValue()));
                // A failed task is mapped to null, so an exception and a missing response body
                // both lead to the same generic system error warning.
                this.setOnFailed(event -> SupportViewLogic.this.requestSent(null));
            }

            @Override
            protected SupportResponse call() throws Exception {
                // The URL is read at send time, so a settings change applies to the next request.
                String url = programSettings.getSettings().getEnvironment().getSupportUrl();
                HttpEntity<LinkedMultiValueMap<String, Object>> entity = buildRequest();

                ResponseEntity<SupportResponse> response = restTemplate.exchange(url, HttpMethod.POST, entity, SupportResponse.class);
                SupportResponse body = response.getBody();
                return body;
            }
        };
    }

    /**
     * The user is resolved from the form's alias to build the authentication. The version falls
     * back to "unknown" when the Spring property is absent. form.applyOn then copies the
     * user-entered fields onto the same request.
     */
    private HttpEntity buildRequest() {
        LinkedMultiValueMap<String, Object> payload = new LinkedMultiValueMap<>();
        // The relative path resolves against the process working directory. The file is attached
        // only if it exists, so a request can go out without a log.
        FileSystemResource logFile = new FileSystemResource(new File("application.log"));

        User user = userSettings.getUserByAlias(form.getUserAlias());
        SupportRequest supportRequest = new SupportRequest();
        supportRequest.setAuth(Authentication.forUser(user));
        supportRequest.setCurrentVersion(env.getProperty("printegrator.current.version", "unknown"));
        form.applyOn(supportRequest);


        if (logFile.exists()) {
            payload.add("logFile", logFile);
        }

        payload.add("supportRequest", supportRequest);

        HttpHeaders headers = new HttpHeaders();
        // The multipart content type makes each map entry a separate part, named by its key.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        return new HttpEntity<>(payload, headers);
    }

    private void requestSent(SupportResponse response) {
        Platform.runLater(() -> {
            sendInProgress.setValue(false);

            // The checks run in order: no response, then the auth error code, then the general
            // success flag. For example, a response with error code INCORRECTAUTH gets the
            // credentials message even though it is also unsuccessful.
            if (response == null) {
                showWarning("Examplecorp System Error");
            } else if (response.getError() != null && "INCORRECTAUTH".equals(response.getError().getCode())) {
                showWarning("Incorrect user credentials");
            } else if (!response.isSuccessful()) {
                showWarning("Examplecorp System Error");
            } else {
                form.populateFrom(new SupportRequest());

                popupService.showInfo(null, "Message successfully sent. Thanks for using ApportConnect");

            }
        });
    }

    private void showWarning(String reason) {
        // The reason is quoted inside a fixed text that tells the user to contact customer service
        // manually.
        popupService.showWarning("Error", "Couldn't send support request! The reason was: \"" + reason + "\" " +
                "Please contact Examplecorp TMS Customer Service manually via:\n" +
                "Email address: customerservice@examplecorp.example\n" +
                "Phone: +00 0 - 000 00 00");
    }

    /**
     * Returns the live form object that the view binds its input fields to.
     */
    public GuiSupportRequest getForm() {
        return form;
    }

    public StringProperty sendButtonTextProperty() {
        return sendButtonText;
    }

    /**
     * Exposed so the view can disable inputs while a send is running; the button text follows it
     * through the binding.
     */
    public BooleanProperty sendInProgressProperty() {
        return sendInProgress;
    }

    public ObjectProperty<ObservableList<String>> userAliasesProperty() {
        return userAliases;
    }
}
