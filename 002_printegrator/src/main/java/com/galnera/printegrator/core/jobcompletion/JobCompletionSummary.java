/*
 * Collects integration responses and, as each is added, derives the print jobs it calls for, so
 * the print job list grows in step with the consignment list. An invalid response yields at most
 * one prefetched error label job. A valid one yields package, waybill, normal and other-document
 * jobs according to the response and the user's settings. The counters and allSucceeded are
 * recomputed over the collected responses on every call.
 */
package com.galnera.printegrator.core.jobcompletion;

import com.galnera.printegrator.core.consumer.dto.PreFetchedPrintJob;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JobCompletionSummary {

    private final List<IntegrationResponse> consignments = new ArrayList<>();
    private final List<PrintJob> upcomingPrintJobs = new ArrayList<>();

    /**
     * True for an empty summary, since allMatch over no elements is true.
     */
    public boolean allSucceeded() {
        return consignments.stream()
                .allMatch(IntegrationResponse::isValid);
    }

    /**
     * Adding the same response twice records it twice and duplicates its print jobs.
     */
    public void add(IntegrationResponse integrationResponse) {
        consignments.add(integrationResponse);
        upcomingPrintJobs.addAll(buildPrintJobs(integrationResponse));
    }

    /**
     * Returns the live list, not a copy, so changes made by callers change the summary.
     */
    public List<IntegrationResponse> getConsignments() {
        return consignments;
    }

    public List<PrintJob> getPrintJobs() {
        return upcomingPrintJobs;
    }

    private List<PrintJob> buildPrintJobs(IntegrationResponse job) {

        List<PrintJob> printJobs = new ArrayList<>();

        if (!job.isValid()) {
            return errorLabelJob(job);
        }

        // Continuous labelling results ignore the automatic printing setting. A result with added
        // packages p1 and p2 gets one packages job for both. Only a closed consignment also gets a
        // waybill and the other documents.
        if (job.isContinuousLabellingResult()) {
            if (!job.getAddedPackages().isEmpty()) {
                PrintJob packagePrintJob = PrintJob.packages(
                        job.getUser(), job.getConsignmentNo(),
                        job.getAddedPackages());
                printJobs.add(packagePrintJob);
            }

            if (job.isConsignmentClosed()) {
                PrintJob waybillPrintJob = PrintJob.waybill(job.getUser(), job.getConsignmentNo());
                printJobs.add(waybillPrintJob);

                addOtherDocuments(job, printJobs);
            }
        } else if (job.getUser().isEnableAutomaticPrinting()) {
            PrintJob normalPrintJob = PrintJob.normal(job.getUser(), job.getConsignmentNo());
            printJobs.add(normalPrintJob);

            addOtherDocuments(job, printJobs);
        }

        return printJobs;
    }

    private void addOtherDocuments(IntegrationResponse job, List<PrintJob> printJobs) {
        User user = job.getUser();
        String consignmentNo = job.getConsignmentNo();

        // Only entries whose value is true produce a job, and each key must name a Document.Type
        // constant or valueOf throws IllegalArgumentException. For example, entries X→true and
        // Y→false give one job, with X's document number.
        user.getOtherDocuments()
                .entrySet()
                .stream()
                .filter(Map.Entry::getValue)
                .map(entry -> Document.Type.valueOf(entry.getKey()).documentNumber())
                .forEach(documentType -> printJobs.add(PrintJob.otherDocument(user, consignmentNo, documentType)));
    }

    private List<PrintJob> errorLabelJob(IntegrationResponse job) {
        // An invalid response without an error label, or with automatic printing off, gets an
        // empty list.
        if (job.hasErrorLabel() && job.getUser().isEnableAutomaticPrinting()) {
            User user = job.getUser();
            // The label is selected by the name of the user's preferred label format.
            Document errorLabel = job.getErrorLabel(user.getPreferredLabelFormat().name());
            return Collections.singletonList(new PreFetchedPrintJob(user, errorLabel));
        }
        return new ArrayList<>();
    }

    public long getSuccessNr() {
        return consignments.stream().filter(IntegrationResponse::isValid).count();
    }

    /**
     * getSuccessNr plus getFailedNr always equals the number of responses added.
     */
    public long getFailedNr() {
        return consignments.stream().filter(job -> !job.isValid()).count();
    }
}
