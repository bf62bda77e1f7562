/*
 * Polls one user's watched directory in two passes per run. Files matching the user's filename
 * filter are moved into the processing subdirectory and handed to the file processor. Files in the
 * print subdirectory are then read as comma-separated consignment numbers, deleted, and turned
 * into print jobs. All work after discovery is submitted asynchronously, so run returns without
 * waiting for processing or printing. The bean is prototype-scoped and holds the user it was built
 * with, so each user gets its own instance.
 */
package com.galnera.printegrator.core.scheduling;

import com.galnera.printegrator.core.consumer.FileProcessor;
import com.galnera.printegrator.core.consumer.PrintProcessor;
import com.galnera.printegrator.core.consumer.dto.FileJob;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class FilePollingJob implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(FilePollingJob.class);

    @Inject
    private FileUtils fileUtils;

    @Inject
    private FileProcessor fileProcessor;

    @Inject
    private PrintProcessor printProcessor;

    /**
     * The user whose directory, filter and document choices drive every pass; it is set once, by
     * the constructor.
     */
    private User user;

    private FilePollingJob(final User user) {
        this.user = user;
    }

    @Override
    public void run() {
        final String pollingPath = this.user.getWatchingPath();
        final String fileNameFilter = this.user.getFilenameFilter();
        final String alias = this.user.getAlias();

        log.debug("User=\"{}\": Polling jobs in directory '{}' with filter '{}' and {} s period", alias, pollingPath, fileNameFilter, this.user.getPollingIntervalSeconds());

        // First: find all integration files and let them be processed
        final List<File> integrationFiles = this.fileUtils.listFiles(pollingPath, fileNameFilter);

        if(!integrationFiles.isEmpty()) {
            log.debug("User=\"{}\": Moving {} integration files found in root into sub directory {} and processing them",
                    alias, integrationFiles.size(), FileUtils.PROCESSING_DIR);
        }
        for(File file : integrationFiles) {
            // The job gets the file returned by the move rather than the listed one, so the
            // processor works on the copy in the processing subdirectory.
            final File processingFile = this.fileUtils.moveIntoDir(file, FileUtils.PROCESSING_DIR);
            this.fileProcessor.processAsync(new FileJob(processingFile, user));
        }

        // Next: find all printable files
        final List<File> printableFiles = this.fileUtils.listFilesInSubDir(pollingPath, FileUtils.PRINT_DIR);

        if(!printableFiles.isEmpty()) {
            log.debug("User=\"{}\": Processing {} printable files found in sub directory {}", alias, printableFiles.size(), FileUtils.PRINT_DIR);
        }
        for(File file : printableFiles) {
            // The content is read before the file is deleted so the numbers survive the deletion,
            // and print jobs are queued only after the delete.
            final String fileContent = this.fileUtils.readFileContentAsString(file);
            final List<String> consignmentNos = collectConsignmentNos(fileContent);
            this.fileUtils.deleteFile(file);

            // Each consignment gets its normal print job first, then one job for each extra
            // document type that is enabled.
            consignmentNos.forEach(consignmentNo -> {
                printProcessor.processAsync(PrintJob.normal(this.user, consignmentNo));
                printOtherDocuments(consignmentNo);
            });
        }
    }

    private void printOtherDocuments(final String consignmentNo) {

        // Only entries whose value is true are printed. Each such key must be the exact name of a
        // Document.Type constant, or valueOf throws IllegalArgumentException.
        user.getOtherDocuments().entrySet().stream()
                .filter(Map.Entry::getValue)
                .map(entry -> Document.Type.valueOf(entry.getKey()).documentNumber())
                .forEach(
                        documentNo -> printProcessor.processAsync(
                                PrintJob.otherDocument(this.user, consignmentNo, documentNo)
                        )
                );
    }

    /**
     * Splits on commas, trims each part and drops blank parts, so " A1, ,B2" yields [A1, B2].
     * Duplicates are kept, so "A1,A1" prints A1 twice.
     */
    private List<String> collectConsignmentNos(final String fileContent) {
        return Stream.of(fileContent.split(","))
                .map(StringUtils::trimToNull)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }

}
