/*
 * Mutable record of one print request and its outcome: owning user, consignment, optional package
 * ids and a doc type, plus the PrintResponses and error code filled in during processing.
 * Instances come from the three factories or a subclass, and PrintProcessor turns the first four
 * fields into a request.
 */
package com.galnera.printegrator.core.consumer.dto;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.print.PrintResponses;

import java.util.List;

public class PrintJob
{
   private User owningUser;
   private String consignmentNo;
   private List<String> packageIds;
   private int docType;

   private PrintResponses jobResult;
   private String errorCode;
   private String errorReason;

   /**
    * Protected, so outside code goes through the factories, which fix the doc type.
    */
   protected PrintJob( User user, String consignmentNo, List<String> packageIds, int docType )
   {
      this.owningUser = user;
      this.consignmentNo = consignmentNo;
      this.packageIds = packageIds;
      this.docType = docType;
   }

   public static PrintJob normal( User user, String consignmentNo )
   {
      return new PrintJob( user, consignmentNo, null, 1 );
   }

   public static PrintJob waybill( User user, String consignmentNo )
   {
      // Same as normal apart from this doc type value, which buildRequest passes on as the request
      // type.
      return new PrintJob( user, consignmentNo, null, 0x100000 );
   }

   public static PrintJob packages( User user, String consignmentNo, List<String> packageIds )
   {
      // A non-null packageIds makes buildRequest send a consignment-to-packages map instead of a
      // consignment list.
      return new PrintJob( user, consignmentNo, packageIds, 1 );
   }

   public boolean isErrorState()
   {
      return errorCode != null;
   }

   public User getOwningUser()
   {
      return owningUser;
   }

   public String getConsignmentNo()
   {
      return consignmentNo;
   }

   public List<String> getPackageIds()
   {
      return packageIds;
   }

   public int getDocType()
   {
      return docType;
   }

   public void setJobResult( PrintResponses jobResult )
   {
      this.jobResult = jobResult;
   }

   public PrintResponses getJobResult()
   {
      return jobResult;
   }

   public String getErrorCode()
   {
      return errorCode;
   }

   public String getErrorReason()
   {
      return errorReason;
   }

   /**
    * Sets only the code and keeps any earlier reason; isErrorState becomes true for any non-null
    * code.
    */
   public void error( String errCode )
   {
      errorCode = errCode;
   }

   public void error( String errCode, String errReason )
   {
      errorCode = errCode;
      errorReason = errReason;
   }
}
