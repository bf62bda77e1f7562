/*
 * Controls the program settings screen. A sidebar of four links switches between four panes
 * (statistics, general, proxy and log), and a fifth link leaves for the settings import view.
 * initBindings wires everything to ProgramSettingsViewLogic: statistics labels follow
 * StatisticsService counters, form controls are bound both ways to the settings properties, and
 * the log list shows the logic's filtered list. The save button is enabled only while the general
 * or proxy pane is visible, and statistics is the pane shown first.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.core.model.constants.LogLevel;
import com.galnera.printegrator.core.model.constants.GalneraEnv;
import com.galnera.printegrator.core.stats.StatisticsService;
import com.galnera.printegrator.gui.fxelements.PositiveNumberField;
import com.galnera.printegrator.gui.fxview.MainView;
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
     * Every binding reads from this logic, so it must be injected before initBindings runs.
     */
    @Inject
    private ProgramSettingsViewLogic viewLogic;
    @Inject
    private MainView mainView;

    /**
     * Saving happens only through this button; configureForm binds its disabled state.
     */
    @FXML
    private Button saveSettings;

    @FXML
    private Hyperlink linkStatistics;
    @FXML
    private Hyperlink linkGeneral;
    @FXML
    private Hyperlink linkProxy;
    @FXML
    private Hyperlink linkViewLog;
    @FXML
    private Hyperlink linkImportSettings;

    /**
     * Exactly one of these four panes is visible at a time; viewLogView is a GridPane, which
     * switchView accepts because it takes any Node.
     */
    @FXML
    private ScrollPane viewStatistics;
    @FXML
    private ScrollPane viewGeneral;
    @FXML
    private ScrollPane viewProxy;
    @FXML
    private GridPane viewLogView;

    /**
     * Each label shows one counter through asString and must not be set directly, since JavaFX
     * rejects a set on a bound text property.
     */
    @FXML
    private Label statPrintDocsSucceeded;
    @FXML
    private Label statPrintDocsFailed;
    @FXML
    private Label statPrintDocsNoDocs;
    @FXML
    private Label statIntegrationFilesSent;
    @FXML
    private Label statIntegrationShipmentsCreated;
    @FXML
    private Label statIntegrationInvalidShipments;
    @FXML
    private Label statIntegrationErrFilesSent;

    /**
     * Offers only the environments the view logic lists, whereas formLogLevel offers every
     * LogLevel constant.
     */
    @FXML
    private ChoiceBox<GalneraEnv> formEnvironment;
    @FXML
    private ChoiceBox<LogLevel> formLogLevel;
    @FXML
    private CheckBox formEnableProxy;
    @FXML
    private CheckBox formStoreFiles;
    @FXML
    private TextField formProxyAddress;
    /**
     * Takes digits only, so the proxy port text bound in configureForm never holds letters or a
     * sign, though it can be empty.
     */
    @FXML
    private PositiveNumberField formProxyPort;

    /**
     * Bound both ways, so text the view logic sets also appears here.
     */
    @FXML
    private TextField logViewFilterTextField;
    @FXML
    private Button logViewRevealLogFile;
    @FXML
    private ListView<String> logViewLogList;

    @Override
    public void initBindings() {
        // The sidebar and content are wired before the first switchView so the save button binding
        // already sees the default pane.
        configureSidebar();
        configureStatistics();
        configureForm();
        configureLogView();
        // Show statistics as default view.
        switchView(linkStatistics, viewStatistics);
    }

    @Override
    public ViewLogic getViewLogic() {
        return viewLogic;
    }

    private void configureLogView() {
        // A one-way bind, so the list shows whichever list the property holds and follows it when
        // the property changes.
        logViewLogList.itemsProperty().bind(viewLogic.filteredLogListProperty());
        logViewRevealLogFile.setOnAction(viewLogic::onBrowseLogFile);
        logViewFilterTextField.textProperty().bindBidirectional(viewLogic.filterTextProperty());
    }

    private void configureStatistics() {
        // The labels are bound, so they track the counters live.
        StatisticsService statisticsService = viewLogic.getStats();
        statPrintDocsSucceeded.textProperty().bind(statisticsService.printedDocsProperty().asString());
        statPrintDocsFailed.textProperty().bind(statisticsService.failedDocsProperty().asString());
        statPrintDocsNoDocs.textProperty().bind(statisticsService.noDocsFoundProperty().asString());
        statIntegrationFilesSent.textProperty().bind(statisticsService.filesSentProperty().asString());
        statIntegrationShipmentsCreated.textProperty().bind(statisticsService.shipmentsCreatedProperty().asString());
        statIntegrationInvalidShipments.textProperty().bind(statisticsService.invalidShipmentsProperty().asString());
        statIntegrationErrFilesSent.textProperty().bind(statisticsService.erroneousFilesProperty().asString());
    }

    private void configureForm() {
        // Copies the environments once into a new observable list; later changes to the collection
        // returned by the logic do not reach the choice box.
        formEnvironment.setItems(FXCollections.observableArrayList(viewLogic.getAvailableEnvironments()));
        // Bidirectional bindings write each edit straight into the settings properties; saving is
        // a separate action on the save button.
        formEnvironment.valueProperty().bindBidirectional(viewLogic.getSettings().environmentProperty());
        // values() lists the constants in declaration order, so the choice box runs from TRACE to
        // ERROR.
        formLogLevel.setItems(FXCollections.observableArrayList(LogLevel.values()));
        formLogLevel.valueProperty().bindBidirectional(viewLogic.getSettings().logLevelProperty());
        formEnableProxy.selectedProperty().bindBidirectional(viewLogic.getSettings().enableProxyProperty());
        formStoreFiles.selectedProperty().bindBidirectional(viewLogic.getSettings().storeFilesProperty());
        formProxyAddress.textProperty().bindBidirectional(viewLogic.getSettings().proxyAddressProperty());
        // The port stays text on both sides; this view does no number conversion.
        formProxyPort.textProperty().bindBidirectional(viewLogic.getSettings().proxyPortProperty());
        // Follows the panes' visible flags, which only switchView changes, so the button state
        // tracks the sidebar without any further code.
        BooleanBinding enableSaveButton = viewGeneral.visibleProperty().or(viewProxy.visibleProperty());
        // Only active when viewing the general or the proxy settings
        saveSettings.disableProperty().bind(enableSaveButton.not());
        saveSettings.setOnAction(viewLogic::onSaveSettings);
    }

    private void configureSidebar() {
        // Each link hands its own pane to switchView. Adding a pane therefore needs a link, a
        // handler here and a line in both hideAllContentViews and removeActiveStateFromAllLinks.
        linkStatistics.setOnAction(param -> switchView(linkStatistics, viewStatistics));
        linkGeneral.setOnAction(param -> switchView(linkGeneral, viewGeneral));
        linkProxy.setOnAction(param -> switchView(linkProxy, viewProxy));
        linkViewLog.setOnAction(param -> switchView(linkViewLog, viewLogView));
        // Import is not a pane of this screen; it loads another view through MainView and leaves
        // this screen's visible pane and active link as they were.
        linkImportSettings.setOnAction(param -> mainView.loadView(SettingsImportView.class));
    }

    /**
     * Resetting first keeps the invariant that exactly one pane is visible and exactly one link
     * carries "link-active".
     */
    private void switchView(Hyperlink clickedLink, Node correspondingContentView) {
        resetView();
        clickedLink.getStyleClass().add("link-active");
        // Showing the general or proxy pane also enables the save button, through the binding in
        // configureForm.
        correspondingContentView.setVisible(true);
    }

    private void resetView() {
        hideAllContentViews();
        removeActiveStateFromAllLinks();
    }

    /**
     * Must list all four panes; a pane left out would stay visible next to the one shown next.
     */
    private void hideAllContentViews() {
        viewStatistics.setVisible(false);
        viewGeneral.setVisible(false);
        viewProxy.setVisible(false);
        viewLogView.setVisible(false);
    }

    /**
     * List.remove drops only one occurrence, which is enough because switchView resets before it
     * adds, so a link never holds the class twice.
     */
    private void removeActiveStateFromAllLinks() {
        linkStatistics.getStyleClass().remove("link-active");
        linkGeneral.getStyleClass().remove("link-active");
        linkProxy.getStyleClass().remove("link-active");
        linkViewLog.getStyleClass().remove("link-active");
    }

}
