/*
 * Controller of the main window: its menu items swap the screen shown in the central scroll pane,
 * and each screen is a bean fetched from the Spring context. Bindings are set up once, from the
 * post-construct hook in View. That hook runs only after both the FXML fields and the injected
 * fields are filled, so neither can be used earlier.
 */
package com.galnera.printegrator.gui.fxview;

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
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import javafx.fxml.FXML;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;

import javax.inject.Inject;

import org.springframework.context.ApplicationContext;

public class MainView extends View
{
	@Inject
	private MainViewLogic viewLogic;
	@Inject
	private ApplicationContext context;

	@FXML
	private MenuItem menuItemAbout;
	@FXML
	private MenuItem menuItemExit;
	@FXML
	private MenuItem menuItemIntegrationHistory;
	@FXML
	private MenuItem menuItemPrintingHistory;
	@FXML
	private MenuItem menuItemFindAndPrint;
	@FXML
	private MenuItem menuItemUsers;
	@FXML
	private MenuItem menuItemSettings;
	@FXML
	private MenuItem menuItemSupport;
	@FXML
	private MenuItem menuItemSettingsImport;
	@FXML
	private ScrollPane mainContent;

	@Override
	public void initBindings()
	{
		menuItemAbout.setOnAction(event -> loadView(AboutView.class));
		menuItemIntegrationHistory.setOnAction(event -> loadView(IntegrationHistoryView.class));
		menuItemPrintingHistory.setOnAction(event -> loadView(PrintingHistoryView.class));
		menuItemFindAndPrint.setOnAction(event -> loadView(FindAndPrintView.class));
		menuItemUsers.setOnAction(event -> loadView(UserSettingsView.class));
		menuItemSettings.setOnAction(event -> loadView(ProgramSettingsView.class));
		menuItemSupport.setOnAction(event -> loadView(SupportView.class));
		menuItemSettingsImport.setOnAction(event -> loadView(SettingsImportView.class));
		menuItemExit.setOnAction(event -> PrintegratorGui.shutdown());
		// Key presses inside the content pane go to the view logic, whatever screen is currently
		// shown.
		mainContent.setOnKeyPressed(viewLogic::onGlobalKeyPress);
		// Integration history is the screen shown at start-up; fetching it here creates that bean
		// if it does not exist yet.
		loadView(IntegrationHistoryView.class);
	}

	public void loadView(Class<? extends View> viewClass)
	{
		// Screen beans are singletons, so switching back to a screen shows the same node with
		// whatever state it kept.
		final View view = context.getBean(viewClass);
		mainContent.setContent(view.getView());
	}

	public void loadViewWithIntent(Class<? extends View> viewClass, Intent intent)
	{
		final View view = context.getBean(viewClass);
		mainContent.setContent(view.getView());

		// The screen is shown first, then given the intent; a screen that is not IntentCapable is
		// shown as with loadView and the intent is dropped.
		if (view instanceof IntentCapable)
		{
			((IntentCapable) view).handleIntent(intent);
		}
	}

	@Override
	public ViewLogic getViewLogic()
	{
		return viewLogic;
	}
}
