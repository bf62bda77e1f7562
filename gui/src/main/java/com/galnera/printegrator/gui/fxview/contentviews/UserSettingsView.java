/*
 * Wires the user settings screen to an injected UserSettingsViewLogic once initBindings runs,
 * after the @FXML and @Inject fields are filled. The toolbar's choice box and buttons follow
 * properties and handlers owned by the view logic. The form fields are bound both ways to the
 * properties of the object returned by viewLogic.getForm(), so edits flow straight into it and
 * changes made there show in the controls. Sidebar links and the user selection share one
 * visibility state: the shown pane and the link carrying the "link-active" style class. A null
 * selection hides the panes and disables the settings area.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.core.model.constants.LabelFormat;
import com.galnera.printegrator.gui.fxview.MainView;
import com.galnera.printegrator.gui.fxview.View;
import com.galnera.printegrator.gui.viewlogic.UserSettingsViewLogic;
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextField;

import javax.inject.Inject;

public class UserSettingsView extends View {

    @Inject
    private UserSettingsViewLogic viewLogic;
    @Inject
    private MainView mainView;

    @FXML
    private ChoiceBox<String> userChoiceBox;
    @FXML
    private Button addNewUser;
    @FXML
    private Button deleteUser;
    @FXML
    private Button saveUser;
    @FXML
    private SplitPane settingsWrapper;

    @FXML
    private Hyperlink linkOverview;
    @FXML
    private Hyperlink linkCredentials;
    @FXML
    private Hyperlink linkFilewatcher;
    @FXML
    private Hyperlink linkPrinters;
    @FXML
    private Hyperlink linkFindAndPrint;

    /**
     * Visibility alone decides which pane shows, so hideAllContentViews and
     * removeActiveStateFromAllLinks must name the same four panes and links that configureSidebar
     * wires; a pane added here but left out there would stay visible beside the next one.
     */
    @FXML
    private ScrollPane viewOverview;
    @FXML
    private ScrollPane viewCredentials;
    @FXML
    private ScrollPane viewFilewatcher;
    @FXML
    private ScrollPane viewPrinters;

    @FXML
    private TextField formUserAlias;
    @FXML
    private TextField formUsername;
    @FXML
    private TextField formDomainName;
    @FXML
    private PasswordField formPassword;

    @FXML
    private CheckBox formEnableFileWatching;
    @FXML
    private CheckBox formEnableAutomaticPrinting;
    @FXML
    private CheckBox formEnableMultiUser;
    @FXML
    private TextField formWatchingPath;
    @FXML
    private TextField formPollingInterval;
    @FXML
    private Button formWatchingPathBrowse;
    @FXML
    private TextField formFilenameFilter;
    @FXML
    private ChoiceBox<LabelFormat> formPreferredLabelFormat;
    @FXML
    private TextField formLabelPrinterAddress;
    @FXML
    private Button formLabelPrinterAddressBrowse;
    @FXML
    private Button formLabelPrinterAddressRemove;
    @FXML
    private TextField formDocumentPrinterAddress;
    @FXML
    private Button formDocumentPrinterAddressBrowse;
    @FXML
    private Button formDocumentPrinterAddressRemove;
    @FXML
    private TextField formDocumentCopyLocation;
    @FXML
    private Button formDocumentCopyLocationBrowse;

    /**
     * Each step should run once per view: a second run would add the switch listener and every
     * bidirectional binding again, so one selection change would reset the panes twice.
     */
    @Override
    public void initBindings() {
        configureToolbar();
        configureSidebar();
        configureContentView();
        configureForm();
    }

    private void configureToolbar() {
        // The items are bound one way, so the alias list can only change through
        // userChoiceBoxProperty; calling setItems on the bound property throws.
        userChoiceBox.itemsProperty().bind(viewLogic.userChoiceBoxProperty());
        // Choosing an entry updates selectedUserAliasProperty, and the view logic can select or
        // clear a user by setting that property, which also fires the listener added next.
        userChoiceBox.valueProperty().bindBidirectional(viewLogic.selectedUserAliasProperty());
        // The listener is added after the bidirectional binding, which copies the logic's current
        // alias into the choice box when the binding is made, so that first value does not switch
        // panes.
        userChoiceBox.valueProperty().addListener(onSwitchUser());

        deleteUser.disableProperty().bind(viewLogic.disableDeleteUserProperty());
        saveUser.disableProperty().bind(viewLogic.disableSaveUserProperty());

        // Each click hands its ActionEvent to the matching view logic method.
        addNewUser.setOnAction(viewLogic::onAddNewUser);
        deleteUser.setOnAction(viewLogic::onDeleteUser);
        saveUser.setOnAction(viewLogic::onSaveUser);
    }

    /**
     * Each pane link shows its own pane and marks itself active. Showing one pane always hides the
     * others first. The Find & Print link opens that screen instead.
     */
    private void configureSidebar() {
        linkOverview.setOnAction(param -> switchView(linkOverview, viewOverview));
        linkCredentials.setOnAction(param -> switchView(linkCredentials, viewCredentials));
        linkFilewatcher.setOnAction(param -> switchView(linkFilewatcher, viewFilewatcher));
        linkPrinters.setOnAction(param -> switchView(linkPrinters, viewPrinters));
        linkFindAndPrint.setOnAction(param -> mainView.loadView(FindAndPrintView.class));
    }

    private void configureContentView() {
        // Disabling the split pane disables every control inside it, so no form field can be
        // edited while no user is selected; it uses the same null test as onSwitchUser.
        settingsWrapper.disableProperty().bind(userChoiceBox.valueProperty().isNull());
    }

    private void configureForm() {
        // bindBidirectional first copies the form's value into the field, so the loaded values
        // appear at once; because getForm() is called again on each line, all fields share one
        // form only if it returns the same instance every time.
        formUserAlias.textProperty().bindBidirectional(viewLogic.getForm().aliasProperty());
        formUsername.textProperty().bindBidirectional(viewLogic.getForm().userNameProperty());
        formDomainName.textProperty().bindBidirectional(viewLogic.getForm().domainNameProperty());
        formPassword.textProperty().bindBidirectional(viewLogic.getForm().passwordProperty());

        formEnableFileWatching.selectedProperty().bindBidirectional(viewLogic.getForm().enableFileWatcherProperty());
        formEnableAutomaticPrinting.selectedProperty().bindBidirectional(viewLogic.getForm().enableAutomaticPrintingProperty());
        formEnableMultiUser.selectedProperty().bindBidirectional(viewLogic.getForm().enableMultiUserProperty());

        formWatchingPath.textProperty().bindBidirectional(viewLogic.getForm().watchingPathProperty());
        // The interval is bound as text, so the field accepts any string; no number is parsed
        // here.
        formPollingInterval.textProperty().bindBidirectional(viewLogic.getForm().pollingIntervalSecondsProperty());
        formFilenameFilter.textProperty().bindBidirectional(viewLogic.getForm().filenameFilterProperty());

        formPreferredLabelFormat.valueProperty().bindBidirectional(viewLogic.getForm().preferredLabelFormatProperty());
        formLabelPrinterAddress.textProperty().bindBidirectional(viewLogic.getForm().labelPrinterAddressProperty());
        formDocumentPrinterAddress.textProperty().bindBidirectional(viewLogic.getForm().documentPrinterAddressProperty());
        formDocumentCopyLocation.textProperty().bindBidirectional(viewLogic.getForm().documentCopyLocationProperty());

        // The choices are every LabelFormat constant in declaration order.
        formPreferredLabelFormat.setItems(FXCollections.observableArrayList(LabelFormat.values()));

        // Browse and remove buttons only forward to the view logic; any value it writes into the
        // form's properties appears in the bound fields.
        formWatchingPathBrowse.setOnAction(viewLogic::onBrowseWatchingPath);

        formLabelPrinterAddressBrowse.setOnAction(viewLogic::onBrowseLabelPrinter);
        formLabelPrinterAddressRemove.setOnAction(viewLogic::onRemoveLabelPrinter);

        formDocumentPrinterAddressBrowse.setOnAction(viewLogic::onBrowseDocumentPrinter);
        formDocumentPrinterAddressRemove.setOnAction(viewLogic::onRemoveDocumentPrinter);

        formDocumentCopyLocationBrowse.setOnAction(viewLogic::onBrowseDocumentCopyLocation);
    }

    /**
     * The reset comes first because the style class list allows duplicates and remove drops one
     * occurrence: without it, repeated clicks would stack "link-active" on a link, and the
     * previously active link and pane would stay marked and visible.
     */
    private void switchView(Hyperlink clickedLink, Node correspondingContentView) {
        resetView();
        clickedLink.getStyleClass().add("link-active");
        correspondingContentView.setVisible(true);
    }

    /**
     * Any non-null value returns to the Overview pane, e.g. switching from one alias to another
     * while Printers is open shows Overview again; null hides every pane.
     */
    private ChangeListener<String> onSwitchUser() {
        return (o, oldVal, newVal) -> {
            if (newVal == null) {
                resetView();
            } else {
                switchView(linkOverview, viewOverview);
            }
        };
    }

    /**
     * Both halves are needed because pane visibility and the link style are tracked on separate
     * nodes.
     */
    private void resetView() {
        hideAllContentViews();
        removeActiveStateFromAllLinks();
    }

    private void hideAllContentViews() {
        viewOverview.setVisible(false);
        viewCredentials.setVisible(false);
        viewFilewatcher.setVisible(false);
        viewPrinters.setVisible(false);
    }

    private void removeActiveStateFromAllLinks() {
        linkOverview.getStyleClass().remove("link-active");
        linkCredentials.getStyleClass().remove("link-active");
        linkFilewatcher.getStyleClass().remove("link-active");
        linkPrinters.getStyleClass().remove("link-active");
    }

    @Override
    public ViewLogic getViewLogic() {
        return viewLogic;
    }
}
