/*
 * Turns the outcomes of file integration and of label and document printing into history items,
 * and updates the shared StatisticsGatherer counters as it goes. Error builders map a job's string
 * error code to a status enum through the resolveErrorStatus overloads. Success builders copy
 * fields from an IntegrationResponse or DocumentResponse. Counters change only in the collectStats
 * overloads and in two direct calls, one in errorHistory(DocumentResponse) and one in
 * historyItems. The injected stats field is the only state, and every call shares it.
 */
package com.galnera.printegrator.core.history;

import com.galnera.printegrator.core.consumer.dto.FileJob;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.jobcompletion.DocumentResponse;
import com.galnera.printegrator.core.jobcompletion.IntegrationResponse;
import com.galnera.printegrator.core.jobcompletion.JobCompletionSummary;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.IntegrationStatus;
import com.galnera.printegrator.core.model.PrintingHistoryItem;
import com.galnera.printegrator.core.model.PrintingStatus;
import com.galnera.printegrator.core.stats.StatisticsGatherer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class HistoryBuilder
{
   /**
    * Only incremented here; no counter is read or reset in this class.
    */
   @Inject
   private StatisticsGatherer stats;

   /**
    * Builds the entry for a file that failed before any consignment came back. filePostMove must
    * be non-null because its absolute path is read unconditionally. The file name comes from the
    * job's original file, not from the moved one.
    */
   public IntegrationHistoryItem errorHistory( File filePostMove, FileJob fileJob )
   {
      IntegrationHistoryItem historyItem = new IntegrationHistoryItem();

      historyItem.setFileName( fileJob.getOriginalFile().getName() );
      historyItem.setFilePath( filePostMove.getAbsolutePath() );
      historyItem.setUserAlias( fileJob.getOwningUser().getAlias() );
      // The status must be set before collectStats runs, because that method reads it back to
      // decide whether the file counts as erroneous.
      historyItem.setStatus( resolveErrorStatus( fileJob ) );

      collectStats( historyItem );

      return historyItem;
   }

   /**
    * Each error item counts as one sent file, and only PARSE_ERROR also counts as erroneous. An
    * INCORRECT_AUTH or SERVER_ERROR file raises filesSent by 1 and erroneousFiles by 0.
    */
   private void collectStats( IntegrationHistoryItem historyItem )
   {
      stats.incFilesSent();
      if ( IntegrationStatus.PARSE_ERROR.equals( historyItem.getStatus() ) )
         stats.incErroneousFiles();
   }

   /**
    * Touches no statistics counter. The label status comes from the job's error code and the
    * document status is fixed at UNKNOWN.
    */
   public PrintingHistoryItem errorHistory( PrintJob printJob )
   {
      PrintingHistoryItem historyItem = new PrintingHistoryItem();

      historyItem.setConsignmentNo( printJob.getConsignmentNo() );
      historyItem.setUserAlias( printJob.getOwningUser().getAlias() );
      historyItem.setLabelStatus( resolveErrorStatus( printJob ) );
      historyItem.setDocStatus( PrintingStatus.UNKNOWN );

      return historyItem;
   }

   public PrintingHistoryItem errorHistory( DocumentResponse documentResponse )
   {
      // Incremented before the status is resolved, so the counter rises whatever
      // resolveErrorStatus picks, including UNKNOWN.
      stats.incNoDocsFound();
      PrintingHistoryItem historyItem = new PrintingHistoryItem();

      historyItem.setConsignmentNo( documentResponse.getConsignmentNo() );
      historyItem.setUserAlias( documentResponse.getOwningUser().getAlias() );
      historyItem.setLabelStatus( resolveErrorStatus( documentResponse ) );
      historyItem.setDocStatus( PrintingStatus.UNKNOWN );

      return historyItem;
   }

   /**
    * Returns one item per consignment in the summary, all sharing the moved file's path, so
    * filePostMove must be non-null. Example: three consignments, two of them valid, add 1 to
    * filesSent, 2 to shipmentsCreated and 1 to invalidShipments. An empty consignment list still
    * counts the file as sent and returns an empty list.
    */
   public List<IntegrationHistoryItem> historyItems( File filePostMove, JobCompletionSummary summary )
   {
      // collect stats
      stats.incFilesSent();

      List<IntegrationHistoryItem> historyItems = new ArrayList<>();

      for ( IntegrationResponse integrationResponse : summary.getConsignments() )
      {
         collectStats( integrationResponse );

         IntegrationHistoryItem historyItem = new IntegrationHistoryItem();
         historyItem.setFileName( integrationResponse.getFileName() );
         historyItem.setFilePath( filePostMove.getAbsolutePath() );
         historyItem.setUserAlias( integrationResponse.getUser().getAlias() );
         historyItem.setOrderNo( integrationResponse.getOrderNo() );
         historyItem.setConsignmentNo( integrationResponse.getConsignmentNo() );
         // resolveStatus also reads the response's user, for the automatic printing flag.
         historyItem.setStatus( resolveStatus( integrationResponse ) );
         historyItem.setAddedPackageIds( integrationResponse.getAddedPackages() );
         historyItem.setRemovedPackageIds( integrationResponse.getRemovedPackages() );
         historyItem.setConsignmentClosed( integrationResponse.isConsignmentClosed() );
         historyItem.setValidationErrorMessages( integrationResponse.getValidationErrors() );

         historyItems.add( historyItem );
      }

      return historyItems;
   }

   /**
    * The caller decides both statuses; this method only copies and counts them. getDocuments()
    * must be non-null because its size is stored as the document count.
    */
   public PrintingHistoryItem historyItem( DocumentResponse documentResponse, PrintingStatus labelStatus, PrintingStatus docStatus )
   {
      PrintingHistoryItem historyItem = new PrintingHistoryItem();

      historyItem.setNoOfDocs( documentResponse.getDocuments().size() );
      historyItem.setConsignmentNo( documentResponse.getConsignmentNo() );
      historyItem.setUserAlias( documentResponse.getOwningUser().getAlias() );
      historyItem.setLabelStatus( labelStatus );
      historyItem.setDocStatus( docStatus );
      collectStats( labelStatus, docStatus );

      return historyItem;
   }

   /**
    * Each status counts once. PRINTING_OK adds a printed doc, and any other value, null included,
    * adds a failed print. For labelStatus PRINTING_OK and docStatus SERVER_ERROR, printedDocs and
    * failedPrints each rise by 1.
    */
   private void collectStats( PrintingStatus... statuses )
   {
      for ( PrintingStatus status : statuses )
      {
         if ( PrintingStatus.PRINTING_OK.equals( status ) )
            stats.incPrintedDocs();
         else
            stats.incFailedPrints();
      }
   }

   // collect stats
   private void collectStats( IntegrationResponse integrationResponse )
   {
      // Every consignment lands in exactly one of the two counters.
      if ( integrationResponse.isValid() )
         stats.incShipmentsCreated();
      else
         stats.incInvalidShipments();
   }

   /**
    * The checks run in priority order, so an invalid response reports VALIDATION_ERROR even if it
    * is also a continuous labelling result. SAVED_AND_PRINTED depends only on the user's automatic
    * printing setting, not on any print outcome.
    */
   private IntegrationStatus resolveStatus( IntegrationResponse integrationResponse )
   {
      if ( !integrationResponse.isValid() )
         return IntegrationStatus.VALIDATION_ERROR;
      else if ( integrationResponse.isContinuousLabellingResult() )
         return IntegrationStatus.CONSIGNMENT_UPDATED;
      else if ( integrationResponse.getUser().isEnableAutomaticPrinting() )
         return IntegrationStatus.SAVED_AND_PRINTED;

      return IntegrationStatus.SAVED;
   }

   private IntegrationStatus resolveErrorStatus( FileJob fileJob )
   {
      String errorCode = fileJob.getErrorCode();
      // The null guard is needed because a switch on a null String throws NullPointerException.
      // Null and unrecognised codes both fall through to UNKNOWN.
      if ( errorCode != null )
      {
         switch ( errorCode )
         {
            case "PARSE_ERROR":
               return IntegrationStatus.PARSE_ERROR;
            case "NOAUTH":
            case "INCORRECTAUTH":
               return IntegrationStatus.INCORRECT_AUTH;
            case "SYSTEM_ERROR":
            case "EMPTY_RESPONSE":
            case "HTTP_ERR":
               return IntegrationStatus.SERVER_ERROR;
         }
      }
      return IntegrationStatus.UNKNOWN;
   }

   /**
    * Same mapping as the file-job overload except that PARSE_ERROR has no case here and so yields
    * UNKNOWN.
    */
   private PrintingStatus resolveErrorStatus( PrintJob printJob )
   {
      String errorCode = printJob.getErrorCode();
      if ( errorCode != null )
      {
         switch ( errorCode )
         {
            case "NOAUTH":
            case "INCORRECTAUTH":
               return PrintingStatus.INCORRECT_AUTH;
            case "SYSTEM_ERROR":
            case "EMPTY_RESPONSE":
            case "HTTP_ERR":
               return PrintingStatus.SERVER_ERROR;
         }
      }
      return PrintingStatus.UNKNOWN;
   }

   private PrintingStatus resolveErrorStatus( DocumentResponse documentResponse )
   {
      // When hasDocuments() is false the result is NO_DOCUMENTS whatever the error code. The two
      // not-found codes both map to NO_SUCH_CONSIGNMENT.
      if ( !documentResponse.hasDocuments() )
         return PrintingStatus.NO_DOCUMENTS;
      else
      {
         if ( documentResponse.getErrorCode() != null )
         {
            switch ( documentResponse.getErrorCode() )
            {
               case "ERR_CONSIGNMENT_NOT_FOUND":
                  return PrintingStatus.NO_SUCH_CONSIGNMENT;
               case "ERR_PACKAGEID_NOT_FOUND":
                  return PrintingStatus.NO_SUCH_CONSIGNMENT;
            }
         }
      }
      return PrintingStatus.UNKNOWN;
   }
}
