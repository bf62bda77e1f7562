package com.galnera.printegrator.core.stats;

/**
 * Interface that components can delegate to so stats
 * gathering can be handled in a separate service.
 */
public interface StatisticsGatherer {

    /**
     * Each method adds one to its own counter; none reads or resets a count.
     */
    void incPrintedDocs();

    void incFailedPrints();

    void incNoDocsFound();

    void incFilesSent();

    void incShipmentsCreated();

    void incInvalidShipments();

    void incErroneousFiles();
}
