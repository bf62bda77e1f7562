/*
 * Converts integration and printing outcomes into history items and increments the matching
 * StatisticsGatherer counters on the way. The moved file may be null: the item then gets no file
 * path and fileSaved is false, in both the error builder and the per-consignment builder. Error
 * builders turn a string error code into a status enum through the resolveErrorStatus overloads.
 * Success builders copy response fields and derive the status from validity, continuous labelling
 * and the user's automatic printing flag. Counters change only in the collectStats overloads and
 * in direct calls in errorHistory(DocumentResponse) and historyItems.
 */
package com.galnera.printegrator.core.history;

import com.galnera.printegrator.core.consumer.dto.FileJob;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.jobcompletion.DocumentResponse;
import com.galnera.printegrator.core.jobcompletion.IntegrationResponse;
import com.galnera.printegrator.core.jobcompletion.JobCompletionSummary;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.IntegrationStatus;
import com.galnera.printegrator.core.model.PrintingHistoryItem;
import com.galnera.printegrator.core.model.PrintingStatus;
import com.galnera.printegrator.core.stats.StatisticsGatherer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class HistoryBuilder {
    /**
     * Used only to log the stored file path, once per consignment.
     */
    private static final Logger log = LoggerFactory.getLogger(HistoryBuilder.class);

    @Inject
    private StatisticsGatherer stats;

    /**
     * Builds the entry for a file that failed before any consignment was returned. The name comes
     * from the job's original file, while the path and fileSaved follow filePostMove. A null
     * filePostMove gives an item with fileSaved false and no path.
     */
    @SuppressWarnings("Duplicates")
    public IntegrationHistoryItem errorHistory(File filePostMove, FileJob fileJob) {
        IntegrationHistoryItem historyItem = new IntegrationHistoryItem();
        historyItem.setFileName(fileJob.getOriginalFile().getName());
        if(filePostMove != null)
            historyItem.setFilePath(filePostMove.getAbsolutePath());
        historyItem.setFileSaved(filePostMove != null);
        historyItem.setUserAlias(fileJob.getOwningUser().getAlias());
        // Must be set before collectStats, which reads the status back.
        historyItem.setStatus(resolveErrorStatus(fileJob));

        collectStats(historyItem);

        return historyItem;
    }

    /**
     * One sent file per error item, and only PARSE_ERROR also counts as erroneous. For example, an
     * HTTP_ERR file raises filesSent by 1 and erroneousFiles by 0.
     */
    private void collectStats(IntegrationHistoryItem historyItem) {
        stats.incFilesSent();
        if(IntegrationStatus.PARSE_ERROR.equals(historyItem.getStatus()))
            stats.incErroneousFiles();
    }

    /**
     * Counts nothing. The label status comes from the job's error code and the document status
     * stays UNKNOWN.
     */
    public PrintingHistoryItem errorHistory(PrintJob printJob) {
        PrintingHistoryItem historyItem = new PrintingHistoryItem();
        historyItem.setConsignmentNo(printJob.getConsignmentNo());
        historyItem.setUserAlias(printJob.getOwningUser().getAlias());
        historyItem.setLabelStatus(resolveErrorStatus(printJob));
        historyItem.setDocStatus(PrintingStatus.UNKNOWN);

        return historyItem;
    }

    public PrintingHistoryItem errorHistory(DocumentResponse documentResponse) {
        // Incremented before the status is resolved, so it rises even when the result is UNKNOWN
        // or NO_SUCH_CONSIGNMENT.
        stats.incNoDocsFound();
        PrintingHistoryItem historyItem = new PrintingHistoryItem();
        historyItem.setConsignmentNo(documentResponse.getConsignmentNo());
        historyItem.setUserAlias(documentResponse.getOwningUser().getAlias());
        historyItem.setLabelStatus(resolveErrorStatus(documentResponse));
        historyItem.setDocStatus(PrintingStatus.UNKNOWN);

        return historyItem;
    }

    /**
     * The file counts as sent once for the whole summary, not once per consignment. With four
     * consignments, one of them invalid: filesSent +1, shipmentsCreated +3, invalidShipments +1,
     * and four items returned that share the same path and fileSaved flag.
     */
    public List<IntegrationHistoryItem> historyItems(File filePostMove, JobCompletionSummary summary) {
        stats.incFilesSent();
        List<IntegrationHistoryItem> historyItems = new ArrayList<>();
        // Computed once, because filePostMove is the same for every consignment in the loop.
        boolean fileIsSaved = filePostMove != null;
        for(IntegrationResponse integrationResponse : summary.getConsignments()) {
            collectStats(integrationResponse);
            IntegrationHistoryItem historyItem = new IntegrationHistoryItem();
            historyItem.setFileName(integrationResponse.getFileName());
            if(fileIsSaved) {
                log.info("Setting file path to {}", filePostMove.getAbsolutePath());
                historyItem.setFilePath(filePostMove.getAbsolutePath());
            }
            historyItem.setFileSaved(fileIsSaved);
            historyItem.setUserAlias(integrationResponse.getUser().getAlias());
            historyItem.setOrderNo(integrationResponse.getOrderNo());
            historyItem.setConsignmentNo(integrationResponse.getConsignmentNo());
            historyItem.setStatus(resolveStatus(integrationResponse));
            historyItem.setAddedPackageIds(integrationResponse.getAddedPackages());
            historyItem.setRemovedPackageIds(integrationResponse.getRemovedPackages());
            historyItem.setConsignmentClosed(integrationResponse.isConsignmentClosed());
            historyItem.setValidationErrorMessages(integrationResponse.getValidationErrors());

            historyItems.add(historyItem);
        }
        return historyItems;
    }

    /**
     * Both statuses are decided by the caller and are only copied and counted here. getDocuments()
     * must not be null, since its size becomes the document count.
     */
    public PrintingHistoryItem historyItem(DocumentResponse documentResponse, PrintingStatus labelStatus, PrintingStatus docStatus) {
        PrintingHistoryItem historyItem = new PrintingHistoryItem();
        historyItem.setNoOfDocs(documentResponse.getDocuments().size());
        historyItem.setConsignmentNo(documentResponse.getConsignmentNo());
        historyItem.setUserAlias(documentResponse.getOwningUser().getAlias());
        historyItem.setLabelStatus(labelStatus);
        historyItem.setDocStatus(docStatus);

        collectStats(labelStatus, docStatus);

        return historyItem;
    }

    /**
     * Each argument counts on its own. PRINTING_OK adds a printed doc, and anything else, null
     * included, adds a failed print. For PRINTING_OK and NO_DOCUMENTS, printedDocs and
     * failedPrints each go up by 1.
     */
    private void collectStats(PrintingStatus... statuses) {
        for(PrintingStatus status : statuses) {
            if(PrintingStatus.PRINTING_OK.equals(status)) {
                stats.incPrintedDocs();
            } else
                stats.incFailedPrints();
        }
    }

    /**
     * Each consignment raises exactly one of these two counters.
     */
    private void collectStats(IntegrationResponse integrationResponse) {
        if(integrationResponse.isValid()) {
            stats.incShipmentsCreated();
        } else
            stats.incInvalidShipments();
    }

    /**
     * Order matters: invalidity beats continuous labelling, which beats automatic printing. An
     * invalid continuous labelling result is therefore VALIDATION_ERROR, and SAVED_AND_PRINTED
     * reflects only the user's setting, not a print result.
     */
    private IntegrationStatus resolveStatus(IntegrationResponse integrationResponse) {
        if(!integrationResponse.isValid())
            return IntegrationStatus.VALIDATION_ERROR;

        if(integrationResponse.isContinuousLabellingResult())
            return IntegrationStatus.CONSIGNMENT_UPDATED;

        if(integrationResponse.getUser().isEnableAutomaticPrinting())
            return IntegrationStatus.SAVED_AND_PRINTED;

        return IntegrationStatus.SAVED;
    }

    private IntegrationStatus resolveErrorStatus(FileJob fileJob) {
        // A switch on a null String would throw NullPointerException, hence the guard. Null and
        // unlisted codes both end at UNKNOWN.
        if(fileJob.getErrorCode() != null) {
            switch (fileJob.getErrorCode()) {
                case "PARSE_ERROR":
                    return IntegrationStatus.PARSE_ERROR;
                case "NOAUTH":
                case "INCORRECTAUTH":
                    return IntegrationStatus.INCORRECT_AUTH;
                case "SYSTEM_ERROR":
                case "EMPTY_RESPONSE":
                case "HTTP_ERR":
                    return IntegrationStatus.SERVER_ERROR;
            }
        }

        return IntegrationStatus.UNKNOWN;
    }

    /**
     * PARSE_ERROR has no case here, so it maps to UNKNOWN for print jobs.
     */
    private PrintingStatus resolveErrorStatus(PrintJob printJob) {
        if(printJob.getErrorCode() != null) {
            switch (printJob.getErrorCode()) {
                case "NOAUTH":
                case "INCORRECTAUTH":
                    return PrintingStatus.INCORRECT_AUTH;
                case "SYSTEM_ERROR":
                case "EMPTY_RESPONSE":
                case "HTTP_ERR":
                    return PrintingStatus.SERVER_ERROR;
            }
        }

        return PrintingStatus.UNKNOWN;
    }

    private PrintingStatus resolveErrorStatus(DocumentResponse documentResponse) {
        // Checked first, so a response for which hasDocuments() is false reports NO_DOCUMENTS even
        // if it carries a not-found error code. Both not-found codes give NO_SUCH_CONSIGNMENT.
        if(!documentResponse.hasDocuments())
            return PrintingStatus.NO_DOCUMENTS;

        if(documentResponse.getErrorCode() != null) {
            switch(documentResponse.getErrorCode()) {
                case "ERR_CONSIGNMENT_NOT_FOUND":
                    return PrintingStatus.NO_SUCH_CONSIGNMENT;
                case "ERR_PACKAGEID_NOT_FOUND":
                    return PrintingStatus.NO_SUCH_CONSIGNMENT;
            }
        }

        return PrintingStatus.UNKNOWN;
    }
}
