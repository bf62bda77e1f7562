/*
 * Controller for the main window: its menu items swap screen beans from the Spring context into
 * the central scroll pane, and a label names the target environment whenever it is not production.
 * All wiring happens once in initBindings, which ends by showing the integration history as the
 * starting screen.
 */
package com.galnera.printegrator.gui.fxview;

import com.galnera.printegrator.core.model.constants.GalneraEnv;
import com.galnera.printegrator.gui.PrintegratorGui;
import com.galnera.printegrator.gui.fxview.contentviews.AboutView;
import com.galnera.printegrator.gui.fxview.contentviews.FindAndPrintView;
import com.galnera.printegrator.gui.fxview.contentviews.IntegrationHistoryView;
import com.galnera.printegrator.gui.fxview.contentviews.PrintingHistoryView;
import com.galnera.printegrator.gui.fxview.contentviews.ProgramSettingsView;
import com.galnera.printegrator.gui.fxview.contentviews.SettingsImportView;
import com.galnera.printegrator.gui.fxview.contentviews.SupportView;
import com.galnera.printegrator.gui.fxview.contentviews.UserSettingsView;
import com.galnera.printegrator.gui.utils.Intent;
import com.galnera.printegrator.gui.utils.IntentCapable;
import com.galnera.printegrator.gui.viewlogic.MainViewLogic;
import com.galnera.printegrator.gui.viewlogic.ProgramSettingsViewLogic;
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;

import javax.inject.Inject;

import org.springframework.context.ApplicationContext;

public class MainView extends View {

    @Inject private MainViewLogic viewLogic;
    @Inject private ApplicationContext context;
    @Inject private ProgramSettingsViewLogic programSettingsViewLogic;

    @FXML private MenuItem menuItemAbout;
    @FXML private MenuItem menuItemExit;
    @FXML private MenuItem menuItemIntegrationHistory;
    @FXML private MenuItem menuItemPrintingHistory;
    @FXML private MenuItem menuItemFindAndPrint;
    @FXML private MenuItem menuItemUsers;
    @FXML private MenuItem menuItemSettings;
    @FXML private MenuItem menuItemSupport;
    @FXML private MenuItem menuItemSettingsImport;
    @FXML private Label targetEnvironment;

    /**
     * Holds whichever screen's root node is currently shown; each menu action replaces it.
     */
    @FXML private ScrollPane mainContent;

    @Override
    public void initBindings() {
        menuItemAbout.setOnAction(event -> loadView(AboutView.class));
        menuItemIntegrationHistory.setOnAction(event -> loadView(IntegrationHistoryView.class));
        menuItemPrintingHistory.setOnAction(event -> loadView(PrintingHistoryView.class));
        menuItemFindAndPrint.setOnAction(event -> loadView(FindAndPrintView.class));
        menuItemUsers.setOnAction(event -> loadView(UserSettingsView.class));
        menuItemSettings.setOnAction(event -> loadView(ProgramSettingsView.class));
        menuItemSupport.setOnAction(event -> loadView(SupportView.class));
        menuItemSettingsImport.setOnAction(event -> loadView(SettingsImportView.class));
        menuItemExit.setOnAction(e -> PrintegratorGui.shutdown());
        // Key presses reach this handler only while the scroll pane or a node inside it has focus.
        mainContent.setOnKeyPressed(viewLogic::onGlobalKeyPress);
        ObjectProperty<GalneraEnv> galneraEnvObjectProperty = programSettingsViewLogic.getSettings().environmentProperty();
        // Text follows the settings' environment, so a value X displays as "[X]"; the visibility
        // binding hides the label entirely while the value is PRODUCTION.
        targetEnvironment.textProperty().bind(Bindings.format("[%s]", galneraEnvObjectProperty.asString()));
        targetEnvironment.visibleProperty().bind(galneraEnvObjectProperty.isNotEqualTo(GalneraEnv.PRODUCTION));
        // Starting screen; because this runs inside @PostConstruct, it creates the integration
        // history bean if it is not yet built.
        loadView(IntegrationHistoryView.class);
    }

    /**
     * getBean returns the singleton screen, so switching back to a screen shows the same node with
     * whatever state it kept.
     */
    private void loadView(Class<? extends View> viewClass) {
        View view = context.getBean(viewClass);
        mainContent.setContent(view.getFxmlView());
    }

    /**
     * Content is swapped before the intent is delivered, so the screen is already visible when it
     * reacts; a screen that is not IntentCapable is just shown, and the intent is dropped.
     */
    public void loadViewWithIntent(Class<? extends View> viewClass, Intent intent) {
        View view = context.getBean(viewClass);
        mainContent.setContent(view.getFxmlView());
        if (view instanceof IntentCapable) {
            ((IntentCapable) view).handleIntent(intent);
        }
    }

    @Override
    public ViewLogic getViewLogic() {
        return viewLogic;
    }

}
