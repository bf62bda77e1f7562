/*
 * Sends print jobs to the configured printing endpoint on a named async executor and always passes
 * the job to the completion handler afterwards. Pre-fetched jobs skip the network because they
 * already hold their result. Other jobs go through buildRequest, a POST via the injected
 * RestTemplate and inspectResponse, which stores the reply on the job and sets an error code when
 * it reports an error or has no results. Any exception on that path becomes the HTTP_ERR code, so
 * outcomes are reported only through the job's state.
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
public class PrintProcessor
{
   private static final Logger log = LoggerFactory.getLogger( PrintProcessor.class );
   public static final String EXECUTOR_NAME = "print_executor";

   @Inject
   private RestTemplate restTemplate;
   @Inject
   private ProgramSettingsService settings;
   @Inject
   private PrintJobCompletionHandler handler;

   /**
    * Runs on the executor bean named by EXECUTOR_NAME, so the caller returns at once and gets
    * nothing back; results travel only through the job handed to the handler.
    */
   @Async( EXECUTOR_NAME )
   public void processAsync( PrintJob printJob )
   {
      if ( printJob instanceof PreFetchedPrintJob )
         handler.handle( printJob );
      else
      {
         try
         {
            // Inside the try, so a failure while building the request still reaches the handler.
            PrintRequest request = buildRequest( printJob );
            String url = settings.getSettings().getEnvironment().getPrintingUrl();
            ResponseEntity<PrintResponses> response = restTemplate
                  .postForEntity( url, request, PrintResponses.class );

            inspectResponse( response, printJob );
         }
         catch ( Exception e )
         {
            // Exceptions from building the request, the settings lookup, RestTemplate (which by
            // default throws on 4xx and 5xx replies) or a null body in inspectResponse all end
            // here; only the message is logged at error level, and the stack trace only at debug.
            log.error( "An error occurred when fetching documents. Error={}", e.getMessage() );
            log.debug( "Stacktrace", e );
            printJob.error( "HTTP_ERR" );
         }

         // Reached after both success and failure, so the handler is called once for each job.
         handler.handle( printJob );
      }
   }

   private void inspectResponse( ResponseEntity<PrintResponses> response, PrintJob printJob )
   {
      PrintResponses printResponses = response.getBody();
      Errors potentialError = printResponses.getError();
      Map<String, PrintResponse> results = printResponses.getResults();

      // Stored before the checks, so the handler sees the server's reply even when the job ends in
      // error.
      printJob.setJobResult( printResponses );

      // A reported error wins over the results check, so an error plus a filled result map still
      // leaves the job in that error.
      if ( potentialError != null )
         printJob.error( potentialError.getCode(), potentialError.getDescription() );
      else if ( results == null || results.isEmpty() )
         printJob.error( "EMPTY_RESPONSE" );
   }

   private PrintRequest buildRequest( PrintJob printJob )
   {
      PrintRequest request = new PrintRequest();
      request.setAuth( Authentication.forUser( printJob.getOwningUser() ) );

      // Package ids select the map form keyed by consignment number, e.g. packages(u, "C1", [P1,
      // P2]) sends {C1: [P1, P2]}; without them the whole consignment is requested as the
      // one-element list [C1]. An empty but non-null list still takes the map form.
      if ( printJob.getPackageIds() != null )
      {
         Map<String, List<String>> packageIdMap = new HashMap<>();
         packageIdMap.put( printJob.getConsignmentNo(), printJob.getPackageIds() );
         request.setConsignmentMap( packageIdMap );
      }
      else
         request.setConsignmentNos( Collections.singletonList( printJob.getConsignmentNo() ) );

      // Sends the enum constant name of the user's preferred label format; a user with none fails
      // here, and the job ends as HTTP_ERR.
      request.setFormat( printJob.getOwningUser().getPreferredLabelFormat().name() );

      request.setType( printJob.getDocType() );

      return request;
   }
}
