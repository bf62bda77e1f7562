/*
 * Handles one print job on the print executor's thread. A pre-fetched job goes straight to the
 * completion handler. Any other job becomes a request for the documents of the owning user's
 * consignment, which is posted to the printing URL; the reply or an error code is recorded before
 * the handler is called. Building the request sits inside the try block, so each path ends in
 * exactly one handler call.
 */
package com.galnera.printegrator.core.consumer;

import com.galnera.printegrator.core.consumer.dto.PreFetchedPrintJob;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.jobcompletion.PrintJobCompletionHandler;
import com.galnera.printegrator.core.model.communication.Authentication;
import com.galnera.printegrator.core.model.communication.Errors;
import com.galnera.printegrator.core.model.communication.print.PrintRequest;
import com.galnera.printegrator.core.model.communication.print.PrintResponse;
import com.galnera.printegrator.core.model.communication.print.PrintResponses;
import com.galnera.printegrator.core.settings.ProgramSettingsService;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class PrintProcessor {

    private static final Logger log = LoggerFactory.getLogger(PrintProcessor.class);
    public static final String EXECUTOR_NAME = "print_executor";

    @Inject private RestTemplate restTemplate;
    @Inject private ProgramSettingsService settings;
    @Inject private PrintJobCompletionHandler handler;

    @Async(EXECUTOR_NAME)
    public void processAsync(PrintJob printJob) {
        // A PreFetchedPrintJob makes no request at all and reaches the handler as it is.
        if (printJob instanceof PreFetchedPrintJob) {
            this.handler.handle(printJob);
        } else {
            try {
                // Because this is inside the try, a null user or label format here raises an
                // exception that is caught and recorded as HTTP_ERR.
                PrintRequest request = buildRequest(printJob);
                String url = this.settings.getSettings().getEnvironment().getPrintingUrl();
                ResponseEntity<PrintResponses> response = this.restTemplate.postForEntity(url, request, PrintResponses.class);
                this.inspectResponse(response, printJob);
            } catch (Exception e) {
                log.error("An error occurred when fetching documents. Error={}", e.getMessage());
                log.debug("Stacktrace", e);
                printJob.error("HTTP_ERR");
            }
            // Reached after success, after a server-reported error and after a caught exception
            // alike.
            this.handler.handle(printJob);
        }
    }

    private void inspectResponse(ResponseEntity<PrintResponses> response, PrintJob printJob) {
        PrintResponses printResponses = response.getBody();
        Errors potentialError = printResponses.getError();
        Map<String, PrintResponse> results = printResponses.getResults();
        printJob.setJobResult(printResponses);
        // A server error object wins. A null or empty results map with no error gives
        // EMPTY_RESPONSE.
        if (potentialError != null) {
            printJob.error(potentialError.getCode(), potentialError.getDescription());
        } else if (results == null || results.isEmpty()) {
            printJob.error("EMPTY_RESPONSE");
        }
    }

    private PrintRequest buildRequest(PrintJob printJob) {
        PrintRequest request = new PrintRequest();
        request.setAuth(Authentication.forUser(printJob.getOwningUser()));

        // A non-null package list, even an empty one, is sent as a one-entry map, so consignment
        // C1 with packages [P1, P2] gives {C1: [P1, P2]}. A null list sends consignmentNos [C1]
        // instead. Only one of the two fields is ever set.
        if (printJob.getPackageIds() != null) {
            Map<String, List<String>> packageIdMap = new HashMap<>();
            packageIdMap.put(printJob.getConsignmentNo(), printJob.getPackageIds());
            request.setConsignmentMap(packageIdMap);
        } else {
            request.setConsignmentNos(Collections.singletonList(printJob.getConsignmentNo()));
        }
        // The enum constant's name is the value sent, so renaming a constant changes what the
        // server receives.
        request.setFormat(printJob.getOwningUser().getPreferredLabelFormat().name());
        request.setType(printJob.getDocType());
        return request;
    }
}
