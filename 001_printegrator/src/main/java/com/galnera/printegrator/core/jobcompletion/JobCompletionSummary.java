package com.galnera.printegrator.core.jobcompletion;

import com.galnera.printegrator.core.consumer.dto.PreFetchedPrintJob;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple holder object to be able to return more than one object.
 */
public class JobCompletionSummary {

	private final List<IntegrationResponse> consignments = new ArrayList<>();
	private final List<PrintJob> upcomingPrintJobs = new ArrayList<>();

	/**
	 * An empty summary counts as all succeeded.
	 */
	public boolean allSucceeded() {
		return consignments.stream().allMatch(IntegrationResponse::isValid);
	}

	public void add(IntegrationResponse integrationResponse) {
		consignments.add(integrationResponse);
		// Print jobs are built as soon as the response is added, so its user must already be set;
		// that user's printing settings decide which jobs are created.
		upcomingPrintJobs.addAll(buildPrintJobs(integrationResponse));
	}

	public List<IntegrationResponse> getConsignments() {
		return consignments;
	}

	public List<PrintJob> getPrintJobs() {
		return upcomingPrintJobs;
	}

	/**
	 * Builds print jobs from {@link IntegrationResponse}
	 *
	 * @param job response which will result in one or multiple print jobs
	 * @return list of abstracted print jobs
	 */
	private List<PrintJob> buildPrintJobs(IntegrationResponse job) {
		List<PrintJob> printJobs = new ArrayList<>();

		// An invalid response yields at most one error-label job, and never package, waybill or
		// normal jobs.
		if (!job.isValid()) {
			return errorLabelJob(job);
		}

		// Continuous labelling ignores the automatic-printing setting. It yields zero, one or two
		// jobs, with packages before waybill.
		if (job.isContinuousLabellingResult()) {
			// continuous labelling, print packages
			if (!job.getAddedPackages().isEmpty()) {
				PrintJob packagePrintJob = PrintJob.packages(
						job.getUser(),
						job.getConsignmentNo(),
						job.getAddedPackages()
				);
				printJobs.add(packagePrintJob);
			}

			if (job.isConsignmentClosed()) {
				// consignment closed, print waybill
				PrintJob waybillPrintJob = PrintJob.waybill(job.getUser(), job.getConsignmentNo());
				printJobs.add(waybillPrintJob);
			}
		} else if (job.getUser().isEnableAutomaticPrinting()) {
			// not continuous labelling, normal print job
			PrintJob normalPrintJob = PrintJob.normal(job.getUser(), job.getConsignmentNo());
			printJobs.add(normalPrintJob);
		}

		return printJobs;
	}

	private List<PrintJob> errorLabelJob(IntegrationResponse job) {
		if (job.hasErrorLabel() && job.getUser().isEnableAutomaticPrinting()) {
			User user = job.getUser();
			// the job has an error label, let's print it!
			Document errorLabel = job.getErrorLabel(user.getPreferredLabelFormat().name());
			// The error label is looked up by the name of the user's preferred label format.
			return Collections.singletonList(new PreFetchedPrintJob(user, errorLabel));
		} else {
			return new ArrayList<>();
		}
	}

	public long getSuccessNr() {
		return consignments.stream().filter(IntegrationResponse::isValid).count();
	}

	public long getFailedNr() {
		return consignments.stream().filter(job -> !job.isValid()).count();
	}
}
