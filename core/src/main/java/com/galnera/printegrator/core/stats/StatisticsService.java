/*
 * Keeps seven running counters as JavaFX IntegerProperty objects, raised by other components
 * through the StatisticsGatherer increment methods. Each increment is synchronized on this
 * instance, and the property accessors hand out the live objects so observers can bind to the
 * counts. The setters overwrite a counter outright, outside that lock.
 */
package com.galnera.printegrator.core.stats;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import org.springframework.stereotype.Component;

@Component
public class StatisticsService implements StatisticsGatherer {

    /**
     * Every counter starts at zero, the SimpleIntegerProperty default, and only ever changes
     * through the inc, set or property-level calls below.
     */
    private final IntegerProperty printedDocs = new SimpleIntegerProperty();
    private final IntegerProperty failedDocs = new SimpleIntegerProperty();
    private final IntegerProperty noDocsFound = new SimpleIntegerProperty();
    private final IntegerProperty filesSent = new SimpleIntegerProperty();
    private final IntegerProperty shipmentsCreated = new SimpleIntegerProperty();
    private final IntegerProperty invalidShipments = new SimpleIntegerProperty();
    private final IntegerProperty erroneousFiles = new SimpleIntegerProperty();

    @Override
    public synchronized void incPrintedDocs() {
        // The read and the write are separate steps; the lock keeps two threads from reading the
        // same value and recording one increment instead of two. JavaFX listeners run on the
        // thread that calls this.
        printedDocs.setValue(printedDocs.get() + 1);
    }

    @Override
    public synchronized void incFailedPrints() {
        // The failedDocs counter is the one behind incFailedPrints, read through getFailedDocs and
        // failedDocsProperty.
        failedDocs.setValue(failedDocs.get() + 1);
    }

    @Override
    public synchronized void incNoDocsFound() {
        noDocsFound.setValue(noDocsFound.get() + 1);
    }

    @Override
    public synchronized void incFilesSent() {
        filesSent.setValue(filesSent.get() + 1);
    }

    @Override
    public synchronized void incShipmentsCreated() {
        shipmentsCreated.setValue(shipmentsCreated.get() + 1);
    }

    @Override
    public synchronized void incInvalidShipments() {
        invalidShipments.setValue(invalidShipments.get() + 1);
    }

    @Override
    public synchronized void incErroneousFiles() {
        erroneousFiles.setValue(erroneousFiles.get() + 1);
    }

    public int getPrintedDocs() {
        return printedDocs.get();
    }

    /**
     * Returns the stored property itself, so a caller can bind to it or add listeners and see
     * every later increment.
     */
    public IntegerProperty printedDocsProperty() {
        return printedDocs;
    }

    /**
     * Unlike the increments, the setters are not synchronized, so they do not wait for an
     * increment that is running at the same time.
     */
    public void setPrintedDocs(int printedDocs) {
        this.printedDocs.set(printedDocs);
    }

    public int getFailedDocs() {
        return failedDocs.get();
    }

    public IntegerProperty failedDocsProperty() {
        return failedDocs;
    }

    public void setFailedDocs(int failedDocs) {
        this.failedDocs.set(failedDocs);
    }

    public int getNoDocsFound() {
        return noDocsFound.get();
    }

    public IntegerProperty noDocsFoundProperty() {
        return noDocsFound;
    }

    public void setNoDocsFound(int noDocsFound) {
        this.noDocsFound.set(noDocsFound);
    }

    public int getFilesSent() {
        return filesSent.get();
    }

    public IntegerProperty filesSentProperty() {
        return filesSent;
    }

    public void setFilesSent(int filesSent) {
        this.filesSent.set(filesSent);
    }

    public int getShipmentsCreated() {
        return shipmentsCreated.get();
    }

    public IntegerProperty shipmentsCreatedProperty() {
        return shipmentsCreated;
    }

    public void setShipmentsCreated(int shipmentsCreated) {
        this.shipmentsCreated.set(shipmentsCreated);
    }

    public int getInvalidShipments() {
        return invalidShipments.get();
    }

    public IntegerProperty invalidShipmentsProperty() {
        return invalidShipments;
    }

    public void setInvalidShipments(int invalidShipments) {
        this.invalidShipments.set(invalidShipments);
    }

    public int getErroneousFiles() {
        return erroneousFiles.get();
    }

    public IntegerProperty erroneousFilesProperty() {
        return erroneousFiles;
    }

    public void setErroneousFiles(int erroneousFiles) {
        this.erroneousFiles.set(erroneousFiles);
    }
}
