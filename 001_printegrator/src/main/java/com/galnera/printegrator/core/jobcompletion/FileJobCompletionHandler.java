/*
 * Finishes a processed file job: it first stores any response content the job returned, then
 * branches on the job's error state. On success, each consignment response becomes an
 * IntegrationResponse with its file name and a resolved owner, and is added to a
 * JobCompletionSummary that also gathers the print jobs. The file is then moved to the success or
 * error directory, history items are built from the moved file, and the gathered print jobs are
 * handed to the PrintProcessor asynchronously. On error, the file goes straight to the error
 * directory with a single error history item.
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

    @Inject private FileUtils fileUtils;
    @Inject private HistoryBuilder historyBuilder;
    @Inject private HistoryService<IntegrationHistoryItem> history;
    @Inject private UserSettingsService userSettings;
    @Inject private PrintProcessor printProcessor;


    public void handle(FileJob fileJob) {
        // Runs before the branch, so response content is written for successful and failed jobs
        // alike whenever the job result carries non-blank response content.
        saveResponseFile(fileJob);
        if (!fileJob.isErrorState()) {
            handleSuccess(fileJob);
        } else {
            handleError(fileJob);
        }
    }

    private void handleSuccess(FileJob fileJob) {
        JobCompletionSummary completionSummary = new JobCompletionSummary();

        List<ConsignmentResponse> responses = fileJob.getJobResult().getResponses();
        for (ConsignmentResponse consignmentResponse : responses) {
            IntegrationResponse integrationResponse = IntegrationResponse.build(consignmentResponse);

            // The file job's owner is passed for every response, not the owner chosen for the
            // previous one, so a user switch applies only to its own consignment.
            User owningUser = determineOwner(consignmentResponse, fileJob.getOwningUser());

            integrationResponse.setFileName(fileJob.getOriginalFile().getName());
            integrationResponse.setUser(owningUser);
            completionSummary.add(integrationResponse);

            log.info("File {} - response {} of {} got consignmentNo={}, orderNo={}, validationErrors={}, continuousLabelling={}",
                    integrationResponse.getFileName(), responses.indexOf(consignmentResponse) + 1, responses.size(),
                    integrationResponse.getConsignmentNo(), integrationResponse.getOrderNo(),
                    integrationResponse.getValidationErrors(), integrationResponse.isContinuousLabellingResult());
        }

        // A single invalid response sends the whole file to the error directory. With 3 responses
        // and 1 invalid, the file lands in ERROR_DIR even though 2 consignments were saved. With
        // no responses, allMatch is true and the file goes to SUCCESS_DIR.
        String finalFileDestination = completionSummary.allSucceeded() ? FileUtils.SUCCESS_DIR : FileUtils.ERROR_DIR;
        File completedFile = fileUtils.moveIntoPreviousDir(fileJob.getOriginalFile(), finalFileDestination, true);
        // History is built from the file returned by the move, so this step must come after the
        // move.
        List<IntegrationHistoryItem> historyItems = historyBuilder.historyItems(completedFile, completionSummary);
        historyItems.forEach(history::addToHistory);
        // Print jobs are queued only after the history has been recorded. processAsync hands them
        // off, so printing does not block this handler.
        completionSummary.getPrintJobs().forEach(printProcessor::processAsync);

        log.info("File {} resulted in {} saved/updated consignments and {} invalid consignments",
                fileJob.getOriginalFile().getName(), completionSummary.getSuccessNr(), completionSummary.getFailedNr());
    }

    /**
     * Keeps the sender unless the response names an alternative user alias. A switch happens only
     * when the sender has multi-user enabled and the alias resolves to a user. An unknown alias is
     * logged as an error and the sender is kept.
     */
    private User determineOwner(ConsignmentResponse consignmentResponse, User previousUser) {
        String alternativeUserAlias = consignmentResponse.getAlternativeUser();
        if (StringUtils.isBlank(alternativeUserAlias)) {
            return previousUser;
        }

        // When multi-user is disabled, a non-blank alias is ignored without any log entry.
        if (previousUser.isEnableMultiUser()) {
            User potentialNewUser = userSettings.getUserByAlias(alternativeUserAlias);
            if (potentialNewUser != null) {
                log.info("Switching ApportConnect user for consignmentNo={}, orderNo={}. New user is \"{}\", request sent by user \"{}\"",
                        consignmentResponse.getConsignmentNo(), consignmentResponse.getOrderNo(), alternativeUserAlias, previousUser.getAlias());
                return potentialNewUser;
            } else {
                log.error("Tried to switch ApportConnect user for consignmentNo={} orderNo={}, but the user \"{}\" does not exist.",
                        consignmentResponse.getConsignmentNo(), consignmentResponse.getOrderNo(), alternativeUserAlias);
            }
        }
        return previousUser;
    }


    private void handleError(FileJob fileJob) {
        // The whole file is moved, and one error history item covers it, since no consignment
        // responses are processed on this path.
        File errorFile = fileUtils.moveIntoPreviousDir(fileJob.getOriginalFile(), FileUtils.ERROR_DIR, true);
        IntegrationHistoryItem historyItem = historyBuilder.errorHistory(errorFile, fileJob);

        history.addToHistory(historyItem);
        log.warn("File {} submitted by {} resulted in an error. It has been moved to the error-directory.",
                fileJob.getOriginalFile().getName(), fileJob.getOwningUser().getAlias());
    }

    private void saveResponseFile(FileJob fileJob) {
        ConsignmentResponses jobResult = fileJob.getJobResult();

        // The job result can be null here, as on this path handle runs before any success or error
        // branch.
        if (jobResult != null && StringUtils.isNotBlank(jobResult.getResponseFile())) {
            File currentFileFolder = fileJob.getOriginalFile().getParentFile();
            // The responses directory sits beside the folder that holds the original file. For a
            // file at X/Y/a.xml, the content goes to X/RESPONSES_DIR/a.xml.
            File responseDir = fileUtils.getDir(new File(currentFileFolder.getParentFile(), FileUtils.RESPONSES_DIR).getAbsolutePath());
            // The response file reuses the original file's name, which pairs it with the moved
            // input file.
            File responseFile = new File(responseDir, fileJob.getOriginalFile().getName());
            fileUtils.writeFileContent(responseFile, fileJob.getJobResult().getResponseFile());
        }
    }

}
