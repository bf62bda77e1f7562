/*
 * Connects a JavaFX screen for importing user and printr settings files to an injected
 * SettingsImportViewLogic, which holds each file-path property and handles browse and import
 * actions. The FXML and injected fields stay null until loading and injection finish, so
 * initBindings must run only after both.
 */
package com.galnera.printegrator.gui.fxview.contentviews;

import com.galnera.printegrator.gui.fxview.View;
import com.galnera.printegrator.gui.viewlogic.SettingsImportViewLogic;
import com.galnera.printegrator.gui.viewlogic.ViewLogic;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import javax.inject.Inject;

public class SettingsImportView extends View {
	
	// View fields
	private @FXML TextField userSettingsFilePath;
	private @FXML Button userSettingsBrowseButton;
	private @FXML Button userSettingsImportButton;
	private @FXML TextField printrSettingsFilePath;
	private @FXML Button printrSettingsBrowseButton;
	private @FXML Button printrSettingsImportButton;
	
	// The view logic
	private @Inject SettingsImportViewLogic viewLogic;
	

	@Override
	public void initBindings() {
		
		// A bidirectional binding copies changes either way, so typed text reaches the logic's
		// property and values the logic sets appear in the field.
		userSettingsFilePath.textProperty().bindBidirectional(viewLogic.userSettingsFilePathProperty());
		userSettingsBrowseButton.setOnAction(viewLogic::browseUserSettingsFile);
		userSettingsImportButton.setOnAction(viewLogic::onImportUserSettings);
		
		printrSettingsFilePath.textProperty().bindBidirectional(viewLogic.printrSettingsFilePathProperty());
		// Each button gets a method reference whose method takes the ActionEvent.
		printrSettingsBrowseButton.setOnAction(viewLogic::browsePrintrSettingsFile);
		printrSettingsImportButton.setOnAction(viewLogic::onImportPrintrSettings);
	}


	@Override
	public ViewLogic getViewLogic() {
		return viewLogic;
	}
	
}
