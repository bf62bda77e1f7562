/*
 * Print job whose document is already in hand, so PrintProcessor passes it straight to the
 * completion handler with no HTTP request.
 */
package com.galnera.printegrator.core.consumer.dto;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.communication.print.PrintResponse;
import com.galnera.printegrator.core.model.communication.print.PrintResponses;

import java.util.Collections;
import java.util.HashMap;

public class PreFetchedPrintJob extends PrintJob
{
   public PreFetchedPrintJob( User owningUser, Document document )
   {
      // The fixed string acts as the consignment number and is the key of the result map built
      // below.
      super( owningUser, "Error Label", null, 1 );
      PrintResponses jobResult = new PrintResponses();
      PrintResponse response = new PrintResponse();
      response.setDocuments( Collections.singletonList( document ) );
      jobResult.setResults( new HashMap<>() );
      // Gives the single document the PrintResponses layout that inspectResponse stores for
      // fetched jobs.
      jobResult.getResults().put( getConsignmentNo(), response );

      setJobResult( jobResult );
   }
}
