/*
 * Spring configuration for the GUI: it scans the gui package, pulls in the core SpringConfig, and
 * registers each FXML screen as a bean. Each bean's instance is the controller that FXMLLoader
 * creates while loading that screen's file. No scope is set, so each screen is a singleton: its
 * node tree is built once and reused every time it is shown. It also wires a GuiLogAppender into
 * the root log4j logger.
 */
package com.galnera.printegrator.gui.config;

import com.galnera.printegrator.core.config.SpringConfig;
import com.galnera.printegrator.gui.fxview.MainView;
import com.galnera.printegrator.gui.fxview.contentviews.AboutView;
import com.galnera.printegrator.gui.fxview.contentviews.FindAndPrintView;
import com.galnera.printegrator.gui.fxview.contentviews.IntegrationHistoryView;
import com.galnera.printegrator.gui.fxview.contentviews.PrintingHistoryView;
import com.galnera.printegrator.gui.fxview.contentviews.ProgramSettingsView;
import com.galnera.printegrator.gui.fxview.contentviews.SettingsImportView;
import com.galnera.printegrator.gui.fxview.contentviews.SupportView;
import com.galnera.printegrator.gui.fxview.contentviews.UserSettingsView;
import com.galnera.printegrator.gui.utils.GuiLogAppender;

import java.io.IOException;
import java.io.InputStream;

import javafx.fxml.FXMLLoader;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.pdfbox.io.IOUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

@Configuration
@ComponentScan(basePackages = { "com.galnera.printegrator.gui" })
@Import(value = { SpringConfig.class })
public class SpringGuiConf
{
	@Bean
	public MainView mainView() throws IOException
	{
		return loadController("/fxml/main-view.fxml");
	}

	@Bean
	public AboutView aboutView() throws IOException
	{
		return loadController("/fxml/content/about-view.fxml");
	}

	@Bean
	public IntegrationHistoryView integrationHistoryView() throws IOException
	{
		return loadController("/fxml/content/integration-history-view.fxml");
	}

	@Bean
	public PrintingHistoryView printingHistoryView() throws IOException
	{
		return loadController("/fxml/content/printing-history-view.fxml");
	}

	@Bean
	public FindAndPrintView findAndPrintView() throws IOException
	{
		return loadController("/fxml/content/find-and-print-view.fxml");
	}

	@Bean
	public UserSettingsView userSettingsView() throws IOException
	{
		return loadController("/fxml/content/user-settings-view.fxml");
	}

	@Bean
	public ProgramSettingsView programSettingsView() throws IOException
	{
		return loadController("/fxml/content/program-settings-view.fxml");
	}

	@Bean
	public SupportView supportView() throws IOException
	{
		return loadController("/fxml/content/support-view.fxml");
	}

	@Bean
	public SettingsImportView settingsImportView() throws IOException
	{
		return loadController("/fxml/content/settings-import-view.fxml");
	}

	@Bean
	public GuiLogAppender guiLogAppender()
	{
		final GuiLogAppender guiLogAppender = new GuiLogAppender();
		// Each line reads as a timestamp to the second, the logger's short name and source line in
		// brackets, the level padded to five characters, a dash, then the message and a newline.
		guiLogAppender.setLayout(new PatternLayout("%d{yyyy-MM-dd HH:mm:ss} [%c{1}:%L] %-5p - %m%n"));
		// Attached to the root logger, so events from every logger that propagate to the root also
		// reach the GUI appender.
		Logger.getRootLogger().addAppender(guiLogAppender);
		return guiLogAppender;
	}

	private <T> T loadController(String url) throws IOException
	{
		InputStream fxmlStream = null;
		try
		{
			fxmlStream = getClass().getResourceAsStream(url);
			final FXMLLoader loader = new FXMLLoader();
			// No controller or factory is set, so the controller is whatever class the FXML
			// document names. Its @FXML fields are filled before getController returns it, and
			// Spring then injects and post-constructs it as the bean.
			loader.load(fxmlStream);
			return loader.getController();
		}
		finally
		{
			IOUtils.closeQuietly(fxmlStream);
		}
	}
}
