/*
 * Finishes a print job. If the job as a whole failed, one error history item is recorded.
 * Otherwise each consignment result becomes a DocumentResponse owned by the job's owner. An error
 * code or an empty document list gives an error history item. Otherwise documents of type 1 are
 * printed first, then all other documents. The statuses of each group are reduced to one, and a
 * history item is recorded with both.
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

    @Inject private HistoryBuilder historyBuilder;
    @Inject private HistoryService<PrintingHistoryItem> history;
    @Inject private PrintingService printingService;


    public void handle(PrintJob job) {
        if (!job.isErrorState()) {
            handleSuccess(job);
        } else {
            handleError(job);
        }
    }

    private void handleSuccess(PrintJob job) {
        // Each entry maps a consignment number to its print response and is handled on its own, in
        // the map's iteration order.
        for (Map.Entry<String, PrintResponse> result : job.getJobResult().getResults().entrySet()) {
            String consignmentNo = result.getKey();
            PrintResponse response = result.getValue();

            DocumentResponse documentResponse = DocumentResponse.build(consignmentNo, response);
            documentResponse.setOwningUser(job.getOwningUser());
            handleResponse(documentResponse);
        }
    }

    private void handleResponse(DocumentResponse documentResponse) {
        if (documentResponse.isErrorState()) {
            handleError(documentResponse);
        } else {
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

        // Each document is renamed to the consignment number before printing; this changes the
        // Document object itself.
        for (Document label : labels) {
            label.setName(consignmentNo);
            labelStatuses.add(printingService.print(label, user));
        }
        for (Document doc : otherDocs) {
            doc.setName(consignmentNo);
            docStatuses.add(printingService.print(doc, user));
        }

        PrintingStatus labelStatus = determineStatus(labelStatuses);
        PrintingStatus docStatus = determineStatus(docStatuses);

        PrintingHistoryItem historyItem = historyBuilder.historyItem(documentResponse, labelStatus, docStatus);
        history.addToHistory(historyItem);
        log.info("PrintJob submitted by {} for consignmentNo={} was OK. labelStatus={} docStatus={}",
                documentResponse.getOwningUser().getAlias(), documentResponse.getConsignmentNo(), labelStatus, docStatus);
    }

    /**
     * An empty group gives NO_DOCUMENTS, e.g. for a consignment with only type-1 documents
     * docStatus is NO_DOCUMENTS. Otherwise the first status wins: statuses [A, B] return A and log
     * a warning because they differ.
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

    private List<Document> collectLabels(DocumentResponse documentResponse) {
        // Together with collectOtherDocs this splits the documents on type 1, so each document
        // falls into exactly one group.
        return documentResponse.getDocuments().stream()
                .filter(doc -> 1 == doc.getType())
                .collect(Collectors.toList());
    }

    private List<Document> collectOtherDocs(DocumentResponse documentResponse) {
        return documentResponse.getDocuments().stream()
                .filter(doc -> 1 != doc.getType())
                .collect(Collectors.toList());
    }

    /**
     * Used when the whole print job failed; it logs the package IDs as well as the consignment
     * number.
     */
    private void handleError(PrintJob job) {
        PrintingHistoryItem historyItem = historyBuilder.errorHistory(job);

        history.addToHistory(historyItem);
        log.error("PrintJob submitted by {} for consignmentNo={} (or only these specific packages={}) resulted in a failure, errorCode={}",
                job.getOwningUser().getAlias(), job.getConsignmentNo(), job.getPackageIds(), job.getErrorCode());
    }

    /**
     * Used when a single consignment in an otherwise finished job has an error code or no
     * documents.
     */
    private void handleError(DocumentResponse documentResponse) {
        PrintingHistoryItem errorHistory = historyBuilder.errorHistory(documentResponse);
        history.addToHistory(errorHistory);
        log.error("PrintJob submitted by {} for consignmentNo={} resulted in a failure, errorCode={}",
                documentResponse.getOwningUser().getAlias(), documentResponse.getConsignmentNo(), documentResponse.getErrorCode());
    }
}
