/*
 * Implements the statistics counter interface by handing each increment to the core statistics
 * service on the JavaFX application thread, so worker threads never touch its counters directly.
 * Increments run later in the order they were posted, and @Primary makes Spring inject this bean
 * in preference to other StatisticsGatherer beans.
 */
package com.galnera.printegrator.gui.proxyaccess;

import com.galnera.printegrator.core.stats.StatisticsGatherer;
import com.galnera.printegrator.core.stats.StatisticsService;

import javafx.application.Platform;

import javax.inject.Inject;

import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;

@Service
@Primary
public class StatisticsServiceGuiProxy implements StatisticsGatherer {

    @Inject
    private StatisticsService backingService;

    public void incPrintedDocs() {
        // Returns at once; the counter changes only when the FX thread runs the queued task.
        Platform.runLater(() -> backingService.incPrintedDocs());
    }

    public void incFailedPrints() {
        Platform.runLater(() -> backingService.incFailedPrints());
    }

    public void incNoDocsFound() {
        Platform.runLater(() -> backingService.incNoDocsFound());
    }

    public void incFilesSent() {
        Platform.runLater(() -> backingService.incFilesSent());
    }

    public void incShipmentsCreated() {
        Platform.runLater(() -> backingService.incShipmentsCreated());
    }

    public void incInvalidShipments() {
        Platform.runLater(() -> backingService.incInvalidShipments());
    }

    public void incErroneousFiles() {
        Platform.runLater(() -> backingService.incErroneousFiles());
    }
}
