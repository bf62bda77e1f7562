/*
 * Finishes a file job once its results are back. The response file is written first for both
 * outcomes, then the job is split on its error state. On success each consignment response becomes
 * an IntegrationResponse with its own owner, all are gathered in a JobCompletionSummary, the file
 * is moved to the success or error directory (or deleted when isSaveFile is false), history items
 * are recorded and the summary's print jobs are started asynchronously. On error the file is moved
 * to the error directory or deleted and one error history item is recorded.
 */
package com.galnera.printegrator.core.jobcompletion;

import com.galnera.printegrator.core.consumer.PrintProcessor;
import com.galnera.printegrator.core.consumer.dto.FileJob;
import com.galnera.printegrator.core.history.HistoryBuilder;
import com.galnera.printegrator.core.history.HistoryService;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentResponse;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentResponses;
import com.galnera.printegrator.core.settings.UserSettingsService;
import com.galnera.printegrator.core.utils.FileUtils;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FileJobCompletionHandler {

	private static final Logger log = LoggerFactory.getLogger(FileJobCompletionHandler.class);
	@Inject
	private FileUtils fileUtils;
	@Inject
	private HistoryBuilder historyBuilder;
	@Inject
	private HistoryService<IntegrationHistoryItem> history;
	@Inject
	private UserSettingsService userSettings;
	@Inject
	private PrintProcessor printProcessor;

	public void handle(FileJob fileJob, boolean isSaveFile) {
		saveResponseFile(fileJob);

		if (!fileJob.isErrorState()) {
			handleSuccess(fileJob, isSaveFile);
		} else {
			handleError(fileJob, isSaveFile);
		}
	}

	private void handleSuccess(FileJob fileJob, boolean isSaveFile) {
		JobCompletionSummary completionSummary = new JobCompletionSummary();
		List<ConsignmentResponse> responses = fileJob.getJobResult().getResponses();
		String originalFileName = fileJob.getOriginalFile().getName();

		for (ConsignmentResponse consignmentResponse : responses) {
			IntegrationResponse integrationResponse = IntegrationResponse.build(consignmentResponse);
			// The owner is chosen per consignment, so one file can produce consignments that
			// belong to different users.
			User owningUser = determineOwner(consignmentResponse, fileJob.getOwningUser());

			integrationResponse.setFileName(originalFileName);
			integrationResponse.setUser(owningUser);
			completionSummary.add(integrationResponse);
			log.info(
				"File {} - response {} of {} got consignmentNo={}, orderNo={}, validationErrors={}, continuousLabelling={}",
				integrationResponse.getFileName(),
				responses.indexOf(consignmentResponse) + 1,
				responses.size(),
				integrationResponse.getConsignmentNo(),
				integrationResponse.getOrderNo(),
				integrationResponse.getValidationErrors(),
				integrationResponse.isContinuousLabellingResult()
			);
		}

		// Example: three responses where one has a validation error go to ERROR_DIR; only an
		// all-valid file goes to SUCCESS_DIR.
		String finalFileDestination = completionSummary.allSucceeded() ? FileUtils.SUCCESS_DIR : FileUtils.ERROR_DIR;
		// Stays null when the file is deleted, and the history builder then receives null.
		File completedFile = null;
		if (isSaveFile) {
			completedFile = fileUtils.moveIntoPreviousDir(fileJob.getOriginalFile(), finalFileDestination, true);
		} else {
			fileUtils.deleteFile(fileJob.getOriginalFile());
		}
		List<IntegrationHistoryItem> historyItems = historyBuilder.historyItems(completedFile, completionSummary);
		historyItems.forEach(history::addToHistory);
		// Print jobs are started only after the history has been recorded.
		completionSummary.getPrintJobs().forEach(printProcessor::processAsync);

		log.info("File {} resulted in {} saved/updated consignments and {} invalid consignments",
				originalFileName,
				completionSummary.getSuccessNr(),
				completionSummary.getFailedNr()
		);
	}

	/**
	 * A blank alternative alias keeps the previous user. A non-blank alias is used only when the
	 * previous user has multi-user enabled and the alias resolves to a known user. An unknown
	 * alias is logged and the previous user is kept.
	 */
	private User determineOwner(ConsignmentResponse consignmentResponse, User previousUser) {
		String alternativeUserAlias = consignmentResponse.getAlternativeUser();
		if (StringUtils.isBlank(alternativeUserAlias)) {
			return previousUser;
		} else if (previousUser.isEnableMultiUser()) {
			User potentialNewUser = userSettings.getUserByAlias(alternativeUserAlias);
			if (potentialNewUser != null) {
				log.info(
					"Switching ApportConnect user for consignmentNo={}, orderNo={}. " +
					"New user is \"{}\", request sent by user \"{}\"",
					consignmentResponse.getConsignmentNo(),
					consignmentResponse.getOrderNo(),
					alternativeUserAlias,
					previousUser.getAlias()
				);
				return potentialNewUser;
			} else {
				log.error(
					"Tried to switch ApportConnect user for consignmentNo={} orderNo={}, " +
					"but the user \"{}\" does not exist.",
					consignmentResponse.getConsignmentNo(),
					consignmentResponse.getOrderNo(),
					alternativeUserAlias
				);
			}
		}
		return previousUser;
	}

	private void handleError(FileJob fileJob, boolean isSaveFile) {
		log.warn("File {} submitted by {} resulted in an error. It has been moved to the error-directory.", fileJob.getOriginalFile().getName(), fileJob.getOwningUser().getAlias());
		File errorFile = null;
		if (isSaveFile) {
			log.info("Integration file: {} is moved to directory: {}", fileJob.getOriginalFile(), FileUtils.ERROR_DIR);
			errorFile = fileUtils.moveIntoPreviousDir(fileJob.getOriginalFile(), FileUtils.ERROR_DIR, true);
		} else {
			log.info("Integration file: {} is removed", fileJob.getOriginalFile());
			fileUtils.deleteFile(fileJob.getOriginalFile());
		}
		// errorFile is null when the file was deleted rather than moved.
		IntegrationHistoryItem historyItem = historyBuilder.errorHistory(errorFile, fileJob);
		history.addToHistory(historyItem);
	}

	/**
	 * Writes the response text next to the original's parent folder, under the same file name.
	 * Example: /base/in/order.csv is written to /base/<RESPONSES_DIR>/order.csv. Nothing is
	 * written when there is no job result or the response text is blank.
	 */
	private void saveResponseFile(FileJob fileJob) {
		ConsignmentResponses jobResult = fileJob.getJobResult();
		if (jobResult != null && StringUtils.isNotBlank(jobResult.getResponseFile())) {
			File currentFileFolder = fileJob.getOriginalFile().getParentFile();
			File responseDir = fileUtils.getDir(new File(currentFileFolder.getParentFile(), FileUtils.RESPONSES_DIR).getAbsolutePath());
			File responseFile = new File(responseDir, fileJob.getOriginalFile().getName());
			fileUtils.writeFileContent(responseFile, fileJob.getJobResult().getResponseFile());
		}
	}
}
