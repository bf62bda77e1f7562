/*
 * Sends one file job to the consignment endpoint on the file executor's thread: it reads and
 * Base64-encodes the file with the owning user's authentication, posts it, and records the reply
 * or an error code on the job. The completion handler then receives the job and the store-files
 * setting. This happens after success or failure of the post, but not when reading the file
 * throws, because that step runs before the try block.
 */
package com.galnera.printegrator.core.consumer;

import com.galnera.printegrator.core.consumer.dto.FileJob;
import com.galnera.printegrator.core.jobcompletion.FileJobCompletionHandler;
import com.galnera.printegrator.core.model.communication.Authentication;
import com.galnera.printegrator.core.model.communication.Errors;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentRequest;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentResponse;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentResponses;
import com.galnera.printegrator.core.settings.ProgramSettingsService;
import com.galnera.printegrator.core.utils.FileUtils;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class FileProcessor {

    private static final Logger log = LoggerFactory.getLogger(FileProcessor.class);
    public static final String EXECUTOR_NAME = "file_executor";

    @Inject private FileUtils fileUtils;
    @Inject private RestTemplate restTemplate;
    @Inject private ProgramSettingsService settings;
    @Inject private FileJobCompletionHandler handler;

    @Async(EXECUTOR_NAME)
    public void processAsync(FileJob fileJob) {
        // This line is outside the try, so an exception while reading or encoding the file skips
        // both the HTTP_ERR code and the handler call.
        ConsignmentRequest request = buildRequest(fileJob);
        try {
            String url = this.settings.getSettings().getEnvironment().getConsignmentUrl();
            // Besides network failures, RestTemplate's default error handling throws on 4xx and
            // 5xx replies, and these land in the catch below as HTTP_ERR.
            ResponseEntity<ConsignmentResponses> response = this.restTemplate.postForEntity(url, request, ConsignmentResponses.class);
            inspectResponse(response, fileJob);
        } catch (Exception e) {
            log.error("An error occurred when processing the file. Error={}", e.getMessage());
            log.debug("Stacktrace", e);
            fileJob.error("HTTP_ERR");
        }
        // The setting is read after the request, so the value in effect when the job finishes is
        // the one the handler gets.
        boolean storeFiles = this.settings.getSettings().isStoreFiles();
        this.handler.handle(fileJob, storeFiles);
    }

    private void inspectResponse(ResponseEntity<ConsignmentResponses> response, FileJob fileJob) {
        ConsignmentResponses consignmentResponses = response.getBody();
        Errors potentialErr = consignmentResponses.getError();
        List<ConsignmentResponse> responses = consignmentResponses.getResponses();
        // The reply is stored before the checks, so the handler can see the server's answer even
        // on an error.
        fileJob.setJobResult(consignmentResponses);
        // A server error object wins. With no error, a null or empty list gives EMPTY_RESPONSE;
        // for example, responses [] gives EMPTY_RESPONSE.
        if (potentialErr != null) {
            fileJob.error(potentialErr.getCode(), potentialErr.getDescription());
        } else if (responses == null || responses.isEmpty()) {
            fileJob.error("EMPTY_RESPONSE");
        }
    }

    private ConsignmentRequest buildRequest(FileJob context) {
        // The whole file is loaded into memory. The encoded string adds about a third more.
        byte[] content = this.fileUtils.readFileContent(context.getOriginalFile());
        ConsignmentRequest request = new ConsignmentRequest();
        request.setAuth(Authentication.forUser(context.getOwningUser()));
        request.setContent(base64encode(content));
        return request;
    }

    private String base64encode(byte[] toEncode) {
        return Base64.encodeBase64String(toEncode);
    }
}
