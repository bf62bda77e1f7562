/*
 * Runs one polling pass for a single user. Label files in the watch folder that match the user's
 * filename filter are moved into the processing subfolder and handed to the file processor. Then
 * each file in the print subfolder is read as a comma-separated list of consignment numbers,
 * deleted, and turned into one print job per number. Prototype scope plus a constructor taking the
 * user means each scheduled user gets its own instance, built through the container with that user
 * as the argument.
 */
package com.galnera.printegrator.core.scheduling;

import com.galnera.printegrator.core.consumer.FileProcessor;
import com.galnera.printegrator.core.consumer.PrintProcessor;
import com.galnera.printegrator.core.consumer.dto.FileJob;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = "prototype")
public class FilePollingJob implements Runnable {

    @Inject
    private FileUtils fileUtils;
    @Inject
    private FileProcessor processor;
    @Inject
    private PrintProcessor printProcessor;

    /**
     * Set once by the constructor; every pass reads the watch path and filter from it, so later
     * changes to this User object show up in the next pass.
     */
    private User user;

    private FilePollingJob(final User user) {
        this.user = user;
    }

    @Override
    public void run() {
        final String pollingPath = user.getWatchingPath();
        final String fileNameFilter = user.getFilenameFilter();

        // Poll for new label files in root folder of watch dir

        for (final File file : fileUtils.listFiles(pollingPath, fileNameFilter)) {

            // The job is given the moved file, so asynchronous processing works on its new
            // location inside the processing folder rather than on the root listing.
            final File processingFile = fileUtils.moveIntoDir(file, FileUtils.PROCESSING_DIR);

            // Send the file for processing

            processor.processAsync(new FileJob(processingFile, user));
        }

        // Poll for file printing requests

        for (final File file : fileUtils.listFilesInSubDir(pollingPath, FileUtils.PRINT_DIR)) {

            final String fileContent = fileUtils.readFileContentAsString(file);
            final List<String> consignmentNos = collectConsignmentNos(fileContent);

            // The request file is deleted as soon as its content is held in memory, before any
            // print job is queued.
            fileUtils.deleteFile(file);

            consignmentNos.forEach(consignmentNo -> {
                printProcessor.processAsync(PrintJob.normal(user, consignmentNo));
            });
        }
    }

    /**
     * Splits on commas, trims each piece and drops empty ones, e.g. "A12, ,B7," gives ["A12",
     * "B7"]; empty content gives an empty list, so no jobs are queued.
     */
    private List<String> collectConsignmentNos(final String fileContent) {
        return Stream
                .of(fileContent.split(","))
                .map(StringUtils::trimToNull)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }
}
