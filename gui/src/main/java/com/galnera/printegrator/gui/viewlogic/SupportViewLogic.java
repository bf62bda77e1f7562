/*
 * Sends a support request form as a multipart POST on a background thread and reports the outcome
 * in popups, attaching the local log file when it exists. onSend validates the form first;
 * sendSupportRequest then sets sendInProgress, which drives the button text. A Task performs the
 * HTTP exchange off the FX thread, and both its success and failure handlers go to requestSent,
 * which resets the flag and shows the result on the FX thread. The user alias list is rebuilt once
 * at init and again on every user update or delete event.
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
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component
public class SupportViewLogic implements ViewLogic {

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
        // Both events rebuild the whole alias list from the service rather than patching it.
        UserChanges.onUpdate(u -> setUserAliases());
        UserChanges.onDelete(u -> setUserAliases());

        // Declaring sendInProgress as a dependency makes the text recompute each time the flag
        // flips.
        sendButtonText.bind(Bindings.createStringBinding(() -> sendInProgress.get() ? "Sending..." : "Send", sendInProgress));

        setUserAliases();
    }

    private void setUserAliases() {
        List<String> aliases = userSettings.getAllUsers().stream().map(User::getAlias).collect(Collectors.toList());
        // A new list replaces the property value on each refresh, so anything bound to the
        // property sees the change.
        userAliases.set(FXCollections.observableArrayList(aliases));
    }

    public void onSend(ActionEvent e) {
        ValidationResult validationResult = form.validate();
        if (!validationResult.isSuccessful()) {
            popupService.showWarning("Invalid input", validationResult.buildErrorMessage());
        } else {
            sendSupportRequest();
        }
    }

    private void sendSupportRequest() {
        // Set before the thread starts so the button reads "Sending..." at once; only requestSent
        // clears it again.
        sendInProgress.setValue(true);
        Task<SupportResponse> sendRequestTask = createTask();
        Thread runner = new Thread(sendRequestTask, "SupportRequestSender");
        // A daemon thread does not keep the JVM running if the application exits mid-request.
        runner.setDaemon(true);
        runner.start();
    }

    private Task<SupportResponse> createTask() {
        return new Task<SupportResponse>() {
            {
                // Any exception in call(), network or HTTP error alike, takes the failure path
                // with null, which requestSent reports as a system error.
                setOnSucceeded(event -> requestSent(getValue()));
                setOnFailed(event -> requestSent(null));
            }

            @Override
            protected SupportResponse call() throws Exception {
                // The URL is read from the current settings at send time, so a changed environment
                // applies to the next send.
                String url = programSettings.getSettings().getEnvironment().getSupportUrl();
                HttpEntity entity = buildRequest();
                // An empty response body yields null here, which the success handler passes on,
                // producing the same system-error warning as a failure.
                return restTemplate.exchange(url, HttpMethod.POST, entity, SupportResponse.class).getBody();
            }
        };
    }

    private HttpEntity buildRequest() {
        LinkedMultiValueMap<String, Object> payload = new LinkedMultiValueMap<>();
        // A relative path resolved against the working directory, the same log name the settings
        // screen reveals.
        FileSystemResource logFile = new FileSystemResource(new File("application.log"));

        // The alias chosen in the form selects whose credentials authenticate the request.
        User user = userSettings.getUserByAlias(form.getUserAlias());
        SupportRequest supportRequest = new SupportRequest();
        supportRequest.setAuth(Authentication.forUser(user));
        // The version comes from the environment, falling back to "unknown" when the property is
        // absent.
        supportRequest.setCurrentVersion(env.getProperty("printegrator.current.version", "unknown"));
        form.applyOn(supportRequest);

        // The log part is optional; the supportRequest part is always added.
        if (logFile.exists()) {
            payload.add("logFile", logFile);
        }
        payload.add("supportRequest", supportRequest);

        HttpHeaders headers = new HttpHeaders();
        // Multipart content type makes each map entry a separate part, the file alongside the
        // serialized request object.
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        return new HttpEntity<>(payload, headers);
    }

    private void requestSent(SupportResponse response) {
        // The UI updates run on the FX application thread, since they change bound properties and
        // open dialogs.
        Platform.runLater(() -> {
            sendInProgress.setValue(false);

            if (response == null) {
                showWarning("Galnera System Error");
            } else if (response.getError() != null && "INCORRECTAUTH".equals(response.getError().getCode())) {
                showWarning("Incorrect user credentials");
            } else if (!response.isSuccessful()) {
                showWarning("Galnera System Error");
            } else {
                // Populating from a blank SupportRequest clears the form after a successful send.
                form.populateFrom(new SupportRequest());
                popupService.showInfo(null, "Message successfully sent. Thanks for using Galnera ApportConnect");
            }
        });
    }

    private void showWarning(String reason) {
        // The reason is quoted inside fixed text that also gives manual contact details.
        popupService.showWarning("Error", "Couldn't send support request! The reason was: \"" + reason + "\" " +
                "Please contact Galnera Support manually via:\n" +
                "Email address: helpdesk@vendor-support.example\n" +
                "Phone: +00 0 - 000 00 00");
    }

    public GuiSupportRequest getForm() {
        return form;
    }

    public StringProperty sendButtonTextProperty() {
        return sendButtonText;
    }

    public BooleanProperty sendInProgressProperty() {
        return sendInProgress;
    }

    public ObjectProperty<ObservableList<String>> userAliasesProperty() {
        return userAliases;
    }
}
