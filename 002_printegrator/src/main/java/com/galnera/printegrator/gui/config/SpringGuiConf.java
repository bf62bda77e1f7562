/*
 * Builds the GUI's Spring beans on top of the shared core configuration and scans the gui package
 * for further components. Each screen bean is the controller that FXMLLoader creates for its FXML
 * file, with its @FXML fields already filled. Spring then injects that controller's dependencies
 * and runs its @PostConstruct, which in View wires the bindings and starts the screen's logic. The
 * history and statistics beans override the core ones so that every change they make is queued
 * with Platform.runLater instead of run directly. As singleton beans, each screen is loaded once
 * and reused every time MainView shows it.
 */
package com.galnera.printegrator.gui.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galnera.printegrator.core.config.SpringConfig;
import com.galnera.printegrator.core.history.HistoryService;
import com.galnera.printegrator.core.history.IntegrationHistoryService;
import com.galnera.printegrator.core.history.PrintingHistoryService;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.PrintingHistoryItem;
import com.galnera.printegrator.core.stats.StatisticsGatherer;
import com.galnera.printegrator.core.stats.StatisticsService;
import com.galnera.printegrator.core.utils.FileUtils;
import com.galnera.printegrator.gui.fxview.MainView;
import com.galnera.printegrator.gui.fxview.contentviews.AboutView;
import com.galnera.printegrator.gui.fxview.contentviews.FindAndPrintView;
import com.galnera.printegrator.gui.fxview.contentviews.IntegrationHistoryView;
import com.galnera.printegrator.gui.fxview.contentviews.PrintingHistoryView;
import com.galnera.printegrator.gui.fxview.contentviews.ProgramSettingsView;
import com.galnera.printegrator.gui.fxview.contentviews.SettingsImportView;
import com.galnera.printegrator.gui.fxview.contentviews.SupportView;
import com.galnera.printegrator.gui.fxview.contentviews.UserSettingsView;

import java.io.IOException;
import java.io.InputStream;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;

import org.apache.pdfbox.io.IOUtils;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan(basePackages = "com.galnera.printegrator.gui")
public class SpringGuiConf extends SpringConfig {

    @Bean
    public MainView mainView() throws IOException {
        return loadController("/fxml/main-view.fxml");
    }

    @Bean public AboutView aboutView() throws IOException {
        return loadController("/fxml/content/about-view.fxml");
    }

    @Bean public IntegrationHistoryView integrationHistoryView() throws IOException {
        return loadController("/fxml/content/integration-history-view.fxml");
    }

    @Bean public PrintingHistoryView printingHistoryView() throws IOException {
        return loadController("/fxml/content/printing-history-view.fxml");
    }

    @Bean public FindAndPrintView findAndPrintView() throws IOException {
        return loadController("/fxml/content/find-and-print-view.fxml");
    }

    @Bean public UserSettingsView userSettingsView() throws IOException {
        return loadController("/fxml/content/user-settings-view.fxml");
    }

    @Bean public ProgramSettingsView programSettingsView() throws IOException {
        return loadController("/fxml/content/program-settings-view.fxml");
    }

    @Bean public SupportView supportView() throws IOException {
        return loadController("/fxml/content/support-view.fxml");
    }

    @Bean public SettingsImportView settingsImportView() throws IOException {
        return loadController("/fxml/content/settings-import-view.fxml");
    }

    /**
     * Both overrides return before the change is made: the printing history changes later on the
     * JavaFX application thread, even when called from that thread, so a read right after
     * addToHistory may not yet see the new item.
     */
    @Bean @Override
    public HistoryService<PrintingHistoryItem> printingHistoryService(ObjectMapper objectMapper, FileUtils fileUtils) {
        return new PrintingHistoryService(objectMapper, fileUtils) {
            @Override public void addToHistory(PrintingHistoryItem printingHistoryItem) {
                Platform.runLater(() -> super.addToHistory(printingHistoryItem));
            }
            @Override public void clearHistory() {
                Platform.runLater(() -> super.clearHistory());
            }
        };
    }

    /**
     * Same deferral as the printing history, applied to integration items.
     */
    @Bean @Override
    public IntegrationHistoryService integrationHistoryService(ObjectMapper objectMapper, FileUtils fileUtils) {
        return new IntegrationHistoryService(objectMapper, fileUtils) {
            @Override public void addToHistory(IntegrationHistoryItem integrationHistoryItem) {
                Platform.runLater(() -> super.addToHistory(integrationHistoryItem));
            }
            @Override public void clearHistory() {
                Platform.runLater(() -> super.clearHistory());
            }
        };
    }

    /**
     * Every increment is deferred to the JavaFX application thread, where increments queued from
     * several threads run one after another in the order they were queued.
     */
    @Bean @Override
    public StatisticsGatherer statisticsGatherer() {
        return new StatisticsService() {
            @Override public void incPrintedDocs() {
                Platform.runLater(() -> super.incPrintedDocs());
            }
            @Override public void incFailedPrints() {
                Platform.runLater(() -> super.incFailedPrints());
            }
            @Override public void incNoDocsFound() {
                Platform.runLater(() -> super.incNoDocsFound());
            }
            @Override public void incFilesSent() {
                Platform.runLater(() -> super.incFilesSent());
            }
            @Override public void incShipmentsCreated() {
                Platform.runLater(() -> super.incShipmentsCreated());
            }
            @Override public void incInvalidShipments() {
                Platform.runLater(() -> super.incInvalidShipments());
            }
            @Override public void incErroneousFiles() {
                Platform.runLater(() -> super.incErroneousFiles());
            }
        };
    }

    /**
     * Resolves the path on the classpath, loads the FXML and returns the controller the loader
     * created, typed by inference to the caller's bean type; a controller of another type fails
     * with ClassCastException in the calling bean method. The finally block closes the stream
     * whether loading succeeds or throws.
     */
    private <T> T loadController(String url) throws IOException {
        InputStream fxmlStream = null;
        try {
            fxmlStream = getClass().getResourceAsStream(url);
            FXMLLoader loader = new FXMLLoader();
            loader.load(fxmlStream);
            return loader.getController();
        } finally {
            IOUtils.closeQuietly(fxmlStream);
        }
    }

}
