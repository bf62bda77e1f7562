/*
 * Turns a completed print job into printed documents and printing history. A failed job gets one
 * error history entry. A successful job's results map is walked by consignment number, and each
 * entry is wrapped in a DocumentResponse carrying the job's owner. A response in error state is
 * recorded as an error, while the others have their labels (type 1) and remaining documents
 * printed as two groups through PrintingService. Each group's statuses are collapsed to one, and
 * both go into a single history item per consignment.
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
	 * Public entry point. The private handle(DocumentResponse) overload below is a different
	 * method that handles one consignment.
	 */
	public void handle(PrintJob job) {
		if (!job.isErrorState()) {
			handleSuccess(job);
		} else {
			handleError(job);
		}
	}

	/**
	 * For each {@link PrintResponse} identified by consignmentNo
	 * the services must print it.
	 * Failing {@link PrintResponse} will result in error history
	 * Successful {@link PrintResponse} will print document and result in
	 * history with the printing statuses
	 *
	 * @param job with user and the response
	 */
	private void handleSuccess(PrintJob job) {
		// Each map entry is one consignment. An empty results map prints nothing and writes no
		// history.
		for (Map.Entry<String, PrintResponse> result : job.getJobResult().getResults().entrySet()) {
			String consignmentNo = result.getKey();
			PrintResponse response = result.getValue();

			DocumentResponse documentResponse = DocumentResponse.build(consignmentNo, response);
			// DocumentResponse.build receives only the number and response, so the owner must be
			// copied from the job for printing and history.
			documentResponse.setOwningUser(job.getOwningUser());

			handleResponse(documentResponse);
		}
	}

	/**
	 * Errors are decided per consignment, so a failed response does not stop the remaining entries
	 * from printing.
	 */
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

		for (Document label : labels) {
			// Each document is renamed to the consignment number before it is handed to the
			// printing service.
			label.setName(consignmentNo);
			// One print call per document, in the response's order, so the status list keeps that
			// order and the first label's status is the one kept later.
			labelStatuses.add(printingService.print(label, user));
		}
		for (Document doc : otherDocs) {
			doc.setName(consignmentNo);
			docStatuses.add(printingService.print(doc, user));
		}

		// documents may report different statuses; only one status per group is kept
		PrintingStatus labelStatus = determineStatus(labelStatuses);
		// An empty group yields NO_DOCUMENTS. A response with only labels records docStatus
		// NO_DOCUMENTS.
		PrintingStatus docStatus = determineStatus(docStatuses);

		// The history item is written only after every document in both groups has been sent to
		// print.
		PrintingHistoryItem historyItem = historyBuilder.historyItem(documentResponse, labelStatus, docStatus);
		history.addToHistory(historyItem);

		log.info("PrintJob submitted by {} for consignmentNo={} was OK. labelStatus={} docStatus={}",
				documentResponse.getOwningUser().getAlias(),
				documentResponse.getConsignmentNo(),
				labelStatus,
				docStatus
		);
	}

	/**
	 * Determines a status, assuming all documents share the same status.
	 * If they differ, the first one is returned.
	 * @param statuses to determine
	 * @return mutual status
	 */
	private PrintingStatus determineStatus(List<PrintingStatus> statuses) {
		// Example: [A, B, A] logs a warning listing {A, B} and returns A.
		if (statuses.isEmpty()) return PrintingStatus.NO_DOCUMENTS;

		Set<PrintingStatus> uniqueStatuses = new HashSet<>(statuses);
		if (uniqueStatuses.size() > 1) {
			log.warn("Different statuses was returned for documents. Returning first of: {}", uniqueStatuses);
		}

		return statuses.get(0);
	}

	/**
	 * Type 1 marks a label. collectOtherDocs uses the exact complement, so every document falls
	 * into exactly one group.
	 */
	private List<Document> collectLabels(DocumentResponse documentResponse) {
		return documentResponse.getDocuments()
				.stream()
				.filter(doc -> 1 == doc.getType())
				.collect(Collectors.toList());
	}

	private List<Document> collectOtherDocs(DocumentResponse documentResponse) {
		return documentResponse.getDocuments()
					.stream()
					.filter(doc -> 1 != doc.getType())
					.collect(Collectors.toList());
	}

	/**
	 * {@link PrintJob} failed, add the error to history
	 * and log a message
	 *
	 * @param job with error
	 */
	private void handleError(PrintJob job) {
		// The whole job failed, so one error entry covers it, and the log adds the package ids in
		// case only specific packages were requested.
		PrintingHistoryItem historyItem = historyBuilder.errorHistory(job);
		history.addToHistory(historyItem);

		log.error("PrintJob submitted by {} for consignmentNo={} (or only these specific packages={}) resulted in a failure, errorCode={}",
				job.getOwningUser().getAlias(),
				job.getConsignmentNo(),
				job.getPackageIds(),
				job.getErrorCode()
		);
	}

	private void handleError(DocumentResponse documentResponse) {
		// A failure for one consignment inside an otherwise successful job, recorded per
		// consignment number.
		PrintingHistoryItem errorHistory = historyBuilder.errorHistory(documentResponse);
		history.addToHistory(errorHistory);

		log.error("PrintJob submitted by {} for consignmentNo={} resulted in a failure, errorCode={}",
				documentResponse.getOwningUser().getAlias(),
				documentResponse.getConsignmentNo(),
				documentResponse.getErrorCode()
		);
	}
}
