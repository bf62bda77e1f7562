/*
 * Sends one file job to the consignment endpoint on the file executor's thread. It reads the job's
 * file, Base64-encodes it together with the owning user's authentication, posts the request to the
 * URL from the current settings, and records the reply or an error code on the job. Whether the
 * post succeeds or fails, the job is then passed to the completion handler. A failure while
 * reading the file happens before the try block and ends the method without that call.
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
public class FileProcessor
{
   private static final Logger log = LoggerFactory.getLogger( FileProcessor.class );
   public static final String EXECUTOR_NAME = "file_executor";

   @Inject
   private FileUtils fileUtils;
   @Inject
   private RestTemplate restTemplate;
   @Inject
   private ProgramSettingsService settings;
   @Inject
   private FileJobCompletionHandler handler;

   /**
    * The caller returns at once. The work runs on the single-thread executor, so file jobs are
    * sent one at a time.
    */
   @Async( EXECUTOR_NAME )
   public void processAsync( FileJob fileJob )
   {
      // This line is outside the try, so a read or encoding exception is not recorded as HTTP_ERR
      // and the handler is never called.
      ConsignmentRequest request = buildRequest( fileJob );

      try
      {
         // Settings are read for every job, so a changed URL applies from the next job onward.
         String url = settings.getSettings().getEnvironment().getConsignmentUrl();
         ResponseEntity<ConsignmentResponses> response = restTemplate
               .postForEntity( url, request, ConsignmentResponses.class );

         inspectResponse( response, fileJob );
      }
      catch ( Exception e )
      {
         log.error( "An error occurred when processing the file. Error={}", e.getMessage() );
         log.debug( "Stacktrace", e );
         fileJob.error( "HTTP_ERR" );
      }

      handler.handle( fileJob );
   }

   private void inspectResponse( ResponseEntity<ConsignmentResponses> response, FileJob fileJob )
   {
      ConsignmentResponses consignmentResponses = response.getBody();
      Errors potentialErr = consignmentResponses.getError();
      List<ConsignmentResponse> responses = consignmentResponses.getResponses();

      // The reply is stored before the checks, so the handler sees the server's answer even when
      // the job is marked as an error.
      fileJob.setJobResult( consignmentResponses );

      // A server error object wins over every other case. Example: error null and responses []
      // gives EMPTY_RESPONSE, while error present with a full list still records the error.
      if ( potentialErr != null )
      {
         fileJob.error( potentialErr.getCode(), potentialErr.getDescription() );
      }
      else if ( responses == null || responses.isEmpty() )
      {
         fileJob.error( "EMPTY_RESPONSE" );
      }
   }

   private ConsignmentRequest buildRequest( FileJob context )
   {
      // The whole file is held in memory, and the Base64 text is about four thirds of its size.
      byte[] content = fileUtils.readFileContent( context.getOriginalFile() );
      ConsignmentRequest request = new ConsignmentRequest();
      request.setAuth( Authentication.forUser( context.getOwningUser() ) );
      request.setContent( base64encode( content ) );

      return request;
   }

   private String base64encode( byte[] toEncode )
   {
      return Base64.encodeBase64String( toEncode );
   }
}
