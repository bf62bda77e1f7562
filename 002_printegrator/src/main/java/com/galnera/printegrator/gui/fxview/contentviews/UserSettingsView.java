/*
 * Edits per-user settings. A toolbar choice box selects a user alias, bound both ways to the
 * logic's selected alias, and a change listener opens the overview sub view on each new user or
 * hides everything when none is selected. The whole settings pane is disabled while no user is
 * selected. Sidebar links switch between stacked sub views using the same reset-then-show steps as
 * the program settings screen. Every form control is bound both ways to the form model in
 * UserSettingsViewLogic. Add, delete, save, browse and remove actions are handed to the logic,
 * whose changes show through the bound form properties.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.core.model.constants.LabelFormat;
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

	/**
	 * Marks the sidebar link of the visible sub view. switchView adds it and resetView removes it
	 * again.
	 */
	public static final String LINK_ACTIVE_CSS_CLASS = "link-active";

	@Inject
	private UserSettingsViewLogic viewLogic;

	// Toolbar
	@FXML private ChoiceBox<String> userChoiceBox;
	@FXML private Button addNewUser;
	@FXML private Button deleteUser;
	@FXML private Button saveUser;

	@FXML private SplitPane settingsWrapper;

	// Sidebar links
	@FXML private Hyperlink linkOverview;
	@FXML private Hyperlink linkCredentials;
	@FXML private Hyperlink linkFilewatcher;
	@FXML private Hyperlink linkPrinters;
	@FXML private Hyperlink linkDocuments;
	@FXML private Hyperlink linkFindAndPrint;

	// Sub views
	@FXML private ScrollPane viewOverview;
	@FXML private ScrollPane viewCredentials;
	@FXML private ScrollPane viewFilewatcher;
	@FXML private ScrollPane viewPrinters;
	@FXML private ScrollPane viewDocuments;

	// Fields
	@FXML private TextField formUserAlias;

	@FXML private TextField formUsername;
	@FXML private TextField formDomainName;
	@FXML private PasswordField formPassword;

	@FXML private CheckBox formEnableFileWatching;
	@FXML private CheckBox formEnableAutomaticPrinting;
	@FXML private CheckBox formEnableMultiUser;
	@FXML private TextField formWatchingPath;
	@FXML private TextField formPollingInterval;
	@FXML private Button formWatchingPathBrowse;
	@FXML private TextField formFilenameFilter;

	@FXML private ChoiceBox<LabelFormat> formPreferredLabelFormat;
	@FXML private TextField formLabelPrinterAddress;
	@FXML private Button formLabelPrinterAddressBrowse;
	@FXML private Button formLabelPrinterAddressRemove;
	@FXML private TextField formDocumentPrinterAddress;
	@FXML private Button formDocumentPrinterAddressBrowse;
	@FXML private Button formDocumentPrinterAddressRemove;
	@FXML private TextField formDocumentCopyLocation;
	@FXML private Button formDocumentCopyLocationBrowse;

	@FXML private CheckBox formEnableReceipt;
	@FXML private CheckBox formEnablePicklist;
	@FXML private CheckBox formEnableED;
	@FXML private CheckBox formEnableProforma;
	@FXML private CheckBox formEnableDangerousGoods;
	@FXML private CheckBox formEnableGoodsInvoice;
	@FXML private CheckBox formEnableCommercial;
	@FXML private CheckBox formEnableCustomsInvoice;
	@FXML private CheckBox formEnableCustomDocument;

	@Override
	public void initBindings() {
		configureToolbar();
		configureSidebar();
		configureContentView();
		configureForm();
	}

	private void configureToolbar() {
		// Items come from the logic. The value is bound both ways, so a selection made in the
		// logic also moves the choice box.
		userChoiceBox.itemsProperty().bind(viewLogic.userChoiceBoxProperty());
		userChoiceBox.valueProperty().bindBidirectional(viewLogic.selectedUserAliasProperty());
		// The listener is added after bindBidirectional has copied in the initial alias, so that
		// first value does not trigger it. Any later change triggers it, whether the user or the
		// logic makes the change.
		userChoiceBox.valueProperty().addListener(onSwitchUser());

		// Delete and save availability is decided by the logic.
		deleteUser.disableProperty().bind(viewLogic.disableDeleteUserProperty());
		saveUser.disableProperty().bind(viewLogic.disableSaveUserProperty());

		addNewUser.setOnAction(viewLogic::onAddNewUser);
		deleteUser.setOnAction(viewLogic::onDeleteUser);
		saveUser.setOnAction(viewLogic::onSaveUser);
	}

	private void configureSidebar() {
		linkOverview.setOnAction(param -> this.switchView(linkOverview, viewOverview));
		linkCredentials.setOnAction(param -> this.switchView(linkCredentials, viewCredentials));
		linkFilewatcher.setOnAction(param -> this.switchView(linkFilewatcher, viewFilewatcher));
		linkPrinters.setOnAction(param -> this.switchView(linkPrinters, viewPrinters));
		linkDocuments.setOnAction(param -> this.switchView(linkDocuments, viewDocuments));
	}

	private void configureContentView() {
		// Disabling the whole split pane while no alias is selected keeps the form from being
		// edited without a user to apply it to.
		settingsWrapper.disableProperty().bind(userChoiceBox.valueProperty().isNull());
	}

	private void configureForm() {
		// The alias, credentials and file-watching fields all read and write the logic's form
		// model, so switching users in the logic refills them with no code here.
		formUserAlias.textProperty().bindBidirectional(viewLogic.getForm().aliasProperty());

		formUsername.textProperty().bindBidirectional(viewLogic.getForm().userNameProperty());
		formDomainName.textProperty().bindBidirectional(viewLogic.getForm().domainNameProperty());
		formPassword.textProperty().bindBidirectional(viewLogic.getForm().passwordProperty());

		formEnableFileWatching.selectedProperty().bindBidirectional(viewLogic.getForm().enableFileWatcherProperty());
		formEnableAutomaticPrinting.selectedProperty().bindBidirectional(viewLogic.getForm().enableAutomaticPrintingProperty());
		formEnableMultiUser.selectedProperty().bindBidirectional(viewLogic.getForm().enableMultiUserProperty());
		formWatchingPath.textProperty().bindBidirectional(viewLogic.getForm().watchingPathProperty());
		// The polling interval is bound as text, so the field can hold any characters; checking
		// them as seconds is left to the logic or the form.
		formPollingInterval.textProperty().bindBidirectional(viewLogic.getForm().pollingIntervalSecondsProperty());
		formFilenameFilter.textProperty().bindBidirectional(viewLogic.getForm().filenameFilterProperty());

		formPreferredLabelFormat.valueProperty().bindBidirectional(viewLogic.getForm().preferredLabelFormatProperty());
		formLabelPrinterAddress.textProperty().bindBidirectional(viewLogic.getForm().labelPrinterAddressProperty());
		formDocumentPrinterAddress.textProperty().bindBidirectional(viewLogic.getForm().documentPrinterAddressProperty());
		formDocumentCopyLocation.textProperty().bindBidirectional(viewLogic.getForm().documentCopyLocationProperty());

		// The label format choices are every LabelFormat constant, in declaration order.
		formPreferredLabelFormat.setItems(FXCollections.observableArrayList(LabelFormat.values()));

		// The browse and remove handlers live in the logic. Any path or printer they store in the
		// form properties appears in the fields above through the bindings.
		formWatchingPathBrowse.setOnAction(viewLogic::onBrowseWatchingPath);
		formLabelPrinterAddressBrowse.setOnAction(viewLogic::onBrowseLabelPrinter);
		formLabelPrinterAddressRemove.setOnAction(viewLogic::onRemoveLabelPrinter);
		formDocumentPrinterAddressBrowse.setOnAction(viewLogic::onBrowseDocumentPrinter);
		formDocumentPrinterAddressRemove.setOnAction(viewLogic::onRemoveDocumentPrinter);
		formDocumentCopyLocationBrowse.setOnAction(viewLogic::onBrowseDocumentCopyLocation);

		// Each checkbox turns one document type on or off in the form model, and it is saved only
		// through the save action.
		formEnableReceipt.selectedProperty().bindBidirectional(viewLogic.getForm().enableReceiptDocumentProperty());
		formEnablePicklist.selectedProperty().bindBidirectional(viewLogic.getForm().enablePickListDocumentProperty());
		formEnableED.selectedProperty().bindBidirectional(viewLogic.getForm().enableEDDocumentProperty());
		formEnableProforma.selectedProperty().bindBidirectional(viewLogic.getForm().enableProformaDocumentProperty());
		formEnableDangerousGoods.selectedProperty().bindBidirectional(viewLogic.getForm().enableDangerousGoodsDocumentProperty());
		formEnableGoodsInvoice.selectedProperty().bindBidirectional(viewLogic.getForm().enableGoodsInvoiceDocumentProperty());
		formEnableCommercial.selectedProperty().bindBidirectional(viewLogic.getForm().enableCommercialDocumentProperty());
		formEnableCustomsInvoice.selectedProperty().bindBidirectional(viewLogic.getForm().enableCustomsInvoiceDocumentProperty());
		formEnableCustomDocument.selectedProperty().bindBidirectional(viewLogic.getForm().enableCustomDocumentProperty());
	}

	/**
	 * Resetting first leaves exactly one sub view visible and one link marked. Because the class
	 * is removed before it is added, it is never duplicated on a link.
	 */
	private void switchView(Hyperlink clickedLink, Node correspondingContentView) {
		resetView();
		clickedLink.getStyleClass().add(LINK_ACTIVE_CSS_CLASS);
		correspondingContentView.setVisible(true);
	}

	/**
	 * When another user is selected the overview sub view gets activated,
	 * so that a sub view is always shown for the selected user.
	 */
	private ChangeListener<String> onSwitchUser(){
		// Example: if user A is on the printers view and user B is selected, printers is hidden
		// and overview is shown with its link marked. If the selection becomes null, all sub views
		// are hidden.
		return (o, oldVal, newVal) -> {

			/* No user is selected, so only reset the view. */
			if(newVal == null){
				resetView();
			} else {
				switchView(linkOverview, viewOverview);
			}
		};
	}

	/**
	 * Used both when switching sub views and when the selection is cleared. It hides the sub views
	 * first and then removes every link mark.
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
		viewDocuments.setVisible(false);
	}

	private void removeActiveStateFromAllLinks() {
		linkOverview.getStyleClass().remove(LINK_ACTIVE_CSS_CLASS);
		linkCredentials.getStyleClass().remove(LINK_ACTIVE_CSS_CLASS);
		linkFilewatcher.getStyleClass().remove(LINK_ACTIVE_CSS_CLASS);
		linkPrinters.getStyleClass().remove(LINK_ACTIVE_CSS_CLASS);
		linkDocuments.getStyleClass().remove(LINK_ACTIVE_CSS_CLASS);
	}

	@Override
	public ViewLogic getViewLogic() {
		return viewLogic;
	}
}
