/*
 * Finishes a print job by printing the documents in its result and recording one history item per
 * consignment, or by recording an error item when the job failed. For a successful job, each
 * consignment's response becomes a DocumentResponse owned by the job's user. A response in error
 * is recorded as a failure. Otherwise its labels and other documents are printed separately, and
 * their statuses are reduced to one label status and one document status. Printing happens before
 * the history item is built, so the item carries those statuses.
 */
package com.galnera.printegrator.core.jobcompletion;

import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.history.HistoryBuilder;
import com.galnera.printegrator.core.history.HistoryService;
import com.galnera.printegrator.core.model.PrintingHistoryItem;
import com.galnera.printegrator.core.model.PrintingStatus;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.communication.print.PrintResponse;
import com.galnera.printegrator.core.printing.PrintingService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class PrintJobCompletionHandler {

    private static final Logger log = LoggerFactory.getLogger(PrintJobCompletionHandler.class);

    @Inject
    private HistoryBuilder historyBuilder;
    @Inject
    private HistoryService<PrintingHistoryItem> history;
    @Inject
    private PrintingService printingService;

    /**
     * A job in error state is recorded without touching its result, which may still be null.
     */
    public void handle(PrintJob job) {
        if (!job.isErrorState()) {
            handleSuccess(job);
        } else {
            handleError(job);
        }
    }


    private void handleSuccess(PrintJob job) {
        // One history item is added per entry in the results map, so a map holding two
        // consignments records two items and an empty map records nothing.
        for (Map.Entry<String, PrintResponse> result : job.getJobResult().getResults().entrySet()) {
            String consignmentNo = result.getKey();
            PrintResponse response = result.getValue();

            DocumentResponse documentResponse = DocumentResponse.build(consignmentNo, response);
            // The owner is copied from the job because the history item and the log line read it
            // from the response.
            documentResponse.setOwningUser(job.getOwningUser());

            handleResponse(documentResponse);
        }
    }

    private void handleResponse(DocumentResponse documentResponse) {
        if (documentResponse.isErrorState()) {
            handleError(documentResponse);
        } else {
            // Resolves to the private overload taking DocumentResponse, not the public one taking
            // PrintJob.
            handle(documentResponse);
        }
    }

    private void handle(DocumentResponse documentResponse) {
        User user = documentResponse.getOwningUser();
        String consignmentNo = documentResponse.getConsignmentNo();

        List<Document> labels = collectLabels(documentResponse);

        List<Document> otherDocs = collectOtherDocs(documentResponse);

        List<PrintingStatus> labelStatuses = new ArrayList<>();
        List<PrintingStatus> docStatuses = new ArrayList<>();

        // Each document is renamed to the consignment number just before it is printed; all labels
        // print before any other document.
        for (Document label : labels) {
            label.setName(consignmentNo);

            labelStatuses.add(printingService.print(label, user));
        }

        for (Document doc : otherDocs) {
            doc.setName(consignmentNo);
            docStatuses.add(printingService.print(doc, user));
        }

        // The two groups are reduced separately, so a response with labels but no other documents
        // gets NO_DOCUMENTS as its document status.
        PrintingStatus labelStatus = determineStatus(labelStatuses);
        PrintingStatus docStatus = determineStatus(docStatuses);

        PrintingHistoryItem historyItem = historyBuilder.historyItem(documentResponse,
                labelStatus, docStatus);
        history.addToHistory(historyItem);

        log.info("PrintJob submitted by {} for consignmentNo={} was OK. labelStatus={} docStatus={}",
                documentResponse.getOwningUser().getAlias(),
                documentResponse.getConsignmentNo(),
                labelStatus,
                docStatus);
    }

    /**
     * An empty list gives NO_DOCUMENTS; otherwise the first status wins. If the first label
     * printed with one status and a later one with another, the first is kept and a warning lists
     * the distinct statuses.
     */
    private PrintingStatus determineStatus(List<PrintingStatus> statuses) {
        if (statuses.isEmpty()) {
            return PrintingStatus.NO_DOCUMENTS;
        }

        Set<PrintingStatus> uniqueStatuses = new HashSet<>(statuses);

        if (uniqueStatuses.size() > 1) {
            log.warn("Different statuses was returned for documents. Returning first of: {}", uniqueStatuses);
        }

        return statuses.get(0);
    }

    /**
     * Labels are documents whose type equals the LABEL document number, and collectOtherDocs takes
     * the rest, so each document lands in exactly one list.
     */
    private List<Document> collectLabels(DocumentResponse documentResponse) {
        return documentResponse.getDocuments()
                .stream()
                .filter(doc -> Document.Type.LABEL.documentNumber() == doc.getType())
                .collect(Collectors.toList());
    }

    private List<Document> collectOtherDocs(DocumentResponse documentResponse) {
        return documentResponse.getDocuments()
                .stream()
                .filter(doc -> Document.Type.LABEL.documentNumber() != doc.getType())
                .collect(Collectors.toList());
    }

    /**
     * The log shows the package ids, which are null for jobs not built from a package list.
     */
    private void handleError(PrintJob job) {
        PrintingHistoryItem historyItem = historyBuilder.errorHistory(job);
        history.addToHistory(historyItem);
        log.error("PrintJob submitted by {} for consignmentNo={} (or only these specific packages={}) " +
                        "resulted in a failure, errorCode={}",
                job.getOwningUser().getAlias(), job.getConsignmentNo(), job.getPackageIds(), job.getErrorCode());
    }

    /**
     * Used when one consignment inside a job not in error state reports an error; the other
     * consignments in the same result are still handled.
     */
    private void handleError(DocumentResponse documentResponse) {
        PrintingHistoryItem errorHistory = historyBuilder.errorHistory(documentResponse);
        history.addToHistory(errorHistory);
        log.error("PrintJob submitted by {} for consignmentNo={} resulted in a failure, errorCode={}",
                documentResponse.getOwningUser().getAlias(),
                documentResponse.getConsignmentNo(),
                documentResponse.getErrorCode());
    }
}
