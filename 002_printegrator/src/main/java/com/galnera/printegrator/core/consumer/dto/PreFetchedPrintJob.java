/*
 * Wraps a document that is already at hand as a label print job whose result is filled in at
 * construction, so the job is not in error state and its result map holds that one document.
 */
package com.galnera.printegrator.core.consumer.dto;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.communication.print.PrintResponse;
import com.galnera.printegrator.core.model.communication.print.PrintResponses;

import java.util.Collections;
import java.util.HashMap;

public class PreFetchedPrintJob extends PrintJob {

    public PreFetchedPrintJob(User owningUser, Document document) {
        super(owningUser, "Error Label", null, Document.Type.LABEL.documentNumber());
        PrintResponses jobResult = new PrintResponses();
        PrintResponse response = new PrintResponse();
        response.setDocuments(Collections.singletonList(document));
        jobResult.setResults(new HashMap<>());
        // The key is the fixed consignment number "Error Label" passed to super, so the completion
        // handler names the printed document "Error Label".
        jobResult.getResults().put(getConsignmentNo(), response);
        setJobResult(jobResult);
    }
}
