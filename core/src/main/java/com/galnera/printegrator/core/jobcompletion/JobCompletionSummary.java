/*
 * Gathers the IntegrationResponses of one file job and builds the print jobs each one needs as it
 * is added, so print jobs keep the order in which responses were added. allSucceeded and the
 * success and failure counts all rely on IntegrationResponse.isValid.
 */
package com.galnera.printegrator.core.jobcompletion;

import com.galnera.printegrator.core.consumer.dto.PreFetchedPrintJob;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds response data from requests to ApportConnect,
 * the {@link IntegrationResponse}. The data is used to peek
 * anything needed in the handling of file jobs
 *
 */
public class JobCompletionSummary {

    private List<IntegrationResponse> consignments = new ArrayList<>();
    private List<PrintJob> upcomingPrintJobs = new ArrayList<>();


    public boolean allSucceeded() {
        // With no responses this returns true, because allMatch on an empty stream is true.
        return consignments.stream().allMatch(IntegrationResponse::isValid);
    }

    public void add(IntegrationResponse integrationResponse) {
        consignments.add(integrationResponse);
        upcomingPrintJobs.addAll(buildPrintJobs(integrationResponse));
    }

    public List<IntegrationResponse> getConsignments() {
        return consignments;
    }

    public List<PrintJob> getPrintJobs() {
        return upcomingPrintJobs;
    }


    /**
     * An invalid response can only produce an error-label job. A valid continuous-labelling
     * response produces package and waybill jobs. Any other valid response produces a normal job.
     */
    private List<PrintJob> buildPrintJobs(IntegrationResponse job) {
        List<PrintJob> printJobs = new ArrayList<>();
        if (!job.isValid()) {
            return errorLabelJob(job);
        }

        // The automatic-printing setting is not checked on this branch. Example: added packages
        // [p1, p2] and a closed consignment give two jobs, one for the packages and one for the
        // waybill. Removed packages alone give no job.
        if (job.isContinuousLabellingResult()) {

            if (!job.getAddedPackages().isEmpty()) {
                PrintJob packagePrintJob = PrintJob.packages(job.getUser(), job.getConsignmentNo(), job.getAddedPackages());
                printJobs.add(packagePrintJob);
            }
            if (job.isConsignmentClosed()) {
                PrintJob waybillPrintJob = PrintJob.waybill(job.getUser(), job.getConsignmentNo());
                printJobs.add(waybillPrintJob);
            }

        } else if (job.getUser().isEnableAutomaticPrinting()) {
            PrintJob normalPrintJob = PrintJob.normal(job.getUser(), job.getConsignmentNo());
            printJobs.add(normalPrintJob);
        }

        return printJobs;
    }

    private List<PrintJob> errorLabelJob(IntegrationResponse job) {
        // An error-label job needs both label formats and automatic printing. The label used is
        // picked by the name of the user's preferred format.
        if (job.hasErrorLabel() && job.getUser().isEnableAutomaticPrinting()) {
            User user = job.getUser();
            Document errorLabel = job.getErrorLabel(user.getPreferredLabelFormat().name());
            return Collections.singletonList(new PreFetchedPrintJob(user, errorLabel));
        }
        return new ArrayList<>();
    }

    public long getSuccessNr() {
        return consignments.stream().filter(IntegrationResponse::isValid).count();
    }

    public long getFailedNr() {
        // getSuccessNr and getFailedNr always add up to the number of responses.
        return consignments.stream().filter(job -> !job.isValid()).count();
    }
}
