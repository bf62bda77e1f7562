/*
 * Runs the program settings screen: a sidebar of links switches between stacked sub views for
 * statistics, general settings, proxy and the log. Statistics labels are bound live to
 * StatisticsService counters. Form controls are bound both ways to the settings object held by
 * ProgramSettingsViewLogic. The log list shows the logic's filtered list, driven by a filter
 * field. initBindings wires all parts first and then opens the statistics sub view, so exactly one
 * sub view starts out visible.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.core.model.constants.LogLevel;
import com.galnera.printegrator.core.model.constants.GalneraEnv;
import com.galnera.printegrator.core.stats.StatisticsService;
import com.galnera.printegrator.gui.fxelements.PositiveNumberField;
import com.galnera.printegrator.gui.fxview.View;
import com.galnera.printegrator.gui.viewlogic.ProgramSettingsViewLogic;
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import javafx.beans.binding.BooleanBinding;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import javax.inject.Inject;

public class ProgramSettingsView extends View {

	/**
	 * Marks the sidebar link of the visible sub view. switchView adds it and resetView removes it
	 * from all links.
	 */
	public static final String LINK_ACTIVE_CSS_CLASS = "link-active";

	@Inject
	private ProgramSettingsViewLogic viewLogic;

	// Buttons
	@FXML private Button saveSettings;

	// Sidebar links
	@FXML private Hyperlink linkStatistics;
	@FXML private Hyperlink linkGeneral;
	@FXML private Hyperlink linkProxy;
	@FXML private Hyperlink linkViewLog;
	@FXML private Hyperlink linkImportSettings;

	// Sub views
	@FXML private ScrollPane viewStatistics;
	@FXML private ScrollPane viewGeneral;
	@FXML private ScrollPane viewProxy;
	@FXML private GridPane viewLogView;

	/* Stats View */
	// Print Docs
	@FXML private Label statPrintDocsSucceeded;
	@FXML private Label statPrintDocsFailed;
	@FXML private Label statPrintDocsNoDocs;
	// Integration
	@FXML private Label statIntegrationFilesSent;
	@FXML private Label statIntegrationShipmentsCreated;
	@FXML private Label statIntegrationInvalidShipments;
	@FXML private Label statIntegrationErrFilesSent;

	// Settings Form
	@FXML private ChoiceBox<GalneraEnv> formEnvironment;
	@FXML private ChoiceBox<LogLevel> formLogLevel;
	@FXML private CheckBox formEnableProxy;
	@FXML private CheckBox formStoreFiles;
	@FXML private TextField formProxyAddress;
	@FXML private PositiveNumberField formProxyPort;

	/* Log view */
	@FXML private TextField logViewFilterTextField;
	@FXML private Button logViewRevealLogFile;
	@FXML private ListView<String> logViewLogList;

	@Override
	public void initBindings() {
		configureSidebar();
		configureStatistics();
		configureForm();
		configureLogView();
		// Called last so the starting state passes through the same reset as a click, leaving only
		// statistics visible and marked.
		switchView(linkStatistics, viewStatistics);
	}

	private void configureLogView() {
		// The list shows whatever the logic's filtered list holds. The filter text below is bound
		// both ways, so typing in the field updates the logic's filter text.
		logViewLogList.itemsProperty().bind(viewLogic.filteredLogListProperty());
		logViewRevealLogFile.setOnAction(viewLogic::onBrowseLogFile);
		logViewFilterTextField.textProperty().bindBidirectional(viewLogic.filterTextProperty());
	}

	private void configureStatistics() {
		// getStats does not expose the counter properties in its declared type, so the cast is
		// needed. Any implementation other than StatisticsService would throw ClassCastException
		// here.
		StatisticsService statisticsService = (StatisticsService) viewLogic.getStats();
		// asString turns each numeric counter into a string binding, so the labels update whenever
		// a counter changes.
		statPrintDocsSucceeded.textProperty().bind(statisticsService.printedDocsProperty().asString());
		statPrintDocsFailed.textProperty().bind(statisticsService.failedDocsProperty().asString());
		statPrintDocsNoDocs.textProperty().bind(statisticsService.noDocsFoundProperty().asString());
		statIntegrationFilesSent.textProperty().bind(statisticsService.filesSentProperty().asString());
		statIntegrationShipmentsCreated.textProperty().bind(statisticsService.shipmentsCreatedProperty().asString());
		statIntegrationInvalidShipments.textProperty().bind(statisticsService.invalidShipmentsProperty().asString());
		statIntegrationErrFilesSent.textProperty().bind(statisticsService.erroneousFilesProperty().asString());
	}

	private void configureForm() {
		// The choice items must be set for the user to pick an environment. The bidirectional
		// binding then writes each pick into the settings object and shows its current value.
		formEnvironment.setItems(FXCollections.observableArrayList(viewLogic.getAvailableEnvironments()));
		formEnvironment.valueProperty().bindBidirectional(viewLogic.getSettings().environmentProperty());
		formLogLevel.setItems(FXCollections.observableArrayList(LogLevel.values()));
		formLogLevel.valueProperty().bindBidirectional(viewLogic.getSettings().logLevelProperty());
		formEnableProxy.selectedProperty().bindBidirectional(viewLogic.getSettings().enableProxyProperty());
		formStoreFiles.selectedProperty().bindBidirectional(viewLogic.getSettings().storeFilesProperty());
		formProxyAddress.textProperty().bindBidirectional(viewLogic.getSettings().proxyAddressProperty());
		// The port field's text is bound to a string property, so any conversion to a number
		// happens outside this view.
		formProxyPort.textProperty().bindBidirectional(viewLogic.getSettings().proxyPortProperty());

		// Save is enabled only while the general or the proxy sub view is visible. On the
		// statistics or log view both are false, so the button is disabled.
		BooleanBinding enableSaveButton = viewGeneral.visibleProperty().or(viewProxy.visibleProperty());
		saveSettings.disableProperty().bind(enableSaveButton.not());
		saveSettings.setOnAction(viewLogic::onSaveSettings);
	}

	private void configureSidebar() {
		linkStatistics.setOnAction(param -> this.switchView(linkStatistics, viewStatistics));
		linkGeneral.setOnAction(param -> this.switchView(linkGeneral, viewGeneral));
		linkProxy.setOnAction(param -> this.switchView(linkProxy, viewProxy));
		linkViewLog.setOnAction(param -> this.switchView(linkViewLog, viewLogView));
	}

	/**
	 * Resetting first hides the previous sub view and clears its mark, so exactly one view and one
	 * link are active afterwards. Because the class is always removed before it is added, each
	 * link holds at most one copy of it.
	 */
	private void switchView(Hyperlink clickedLink, Node correspondingContentView) {
		resetView();
		clickedLink.getStyleClass().add(LINK_ACTIVE_CSS_CLASS);
		correspondingContentView.setVisible(true);
	}

	/**
	 * Hides the sub views first and then clears the link marks; switchView relies on both.
	 */
	private void resetView() {
		hideAllContentViews();
		removeActiveStateFromAllLinks();
	}

	private void hideAllContentViews() {
		viewStatistics.setVisible(false);
		viewGeneral.setVisible(false);
		viewProxy.setVisible(false);
		viewLogView.setVisible(false);
	}

	private void removeActiveStateFromAllLinks() {
		linkStatistics.getStyleClass().remove(LINK_ACTIVE_CSS_CLASS);
		linkGeneral.getStyleClass().remove(LINK_ACTIVE_CSS_CLASS);
		linkProxy.getStyleClass().remove(LINK_ACTIVE_CSS_CLASS);
		linkViewLog.getStyleClass().remove(LINK_ACTIVE_CSS_CLASS);
	}

	@Override
	public ViewLogic getViewLogic() {
		return viewLogic;
	}
}
