/*
 * Mutable holder for one file-driven job: the source file and owning user, the consignment
 * responses once known, and an error code with an optional reason. The job counts as failed
 * exactly when an error code is set, whichever setter set it.
 */
package com.galnera.printegrator.core.consumer.dto;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentResponses;

import java.io.File;

public class FileJob
{
   private File originalFile;
   private User owningUser;

   private ConsignmentResponses jobResult;
   private String errorCode;
   private String errorReason;

   public FileJob( File originalFile, User owningUser )
   {
      this.originalFile = originalFile;
      this.owningUser = owningUser;
   }

   public File getOriginalFile()
   {
      return originalFile;
   }

   public void setOriginalFile( File file )
   {
      this.originalFile = file;
   }

   public User getOwningUser()
   {
      return owningUser;
   }

   public void setOwningUser( User user )
   {
      this.owningUser = user;
   }

   public ConsignmentResponses getJobResult()
   {
      return jobResult;
   }

   public void setJobResult( ConsignmentResponses jobResult )
   {
      this.jobResult = jobResult;
   }

   public void error( String errorCode, String errorReason )
   {
      this.errorCode = errorCode;
      this.errorReason = errorReason;
   }

   /**
    * Sets only the code, so a reason from an earlier two-argument call stays in place.
    */
   public void error( String errorCode )
   {
      this.errorCode = errorCode;
   }

   /**
    * Depends on the code alone: a reason without a code is not an error, and setErrorCode(null)
    * clears the error state.
    */
   public boolean isErrorState()
   {
      return errorCode != null;
   }

   public String getErrorCode()
   {
      return errorCode;
   }

   public void setErrorCode( String errorCode )
   {
      this.errorCode = errorCode;
   }

   public String getErrorReason()
   {
      return errorReason;
   }

   public void setErrorReason( String errorReason )
   {
      this.errorReason = errorReason;
   }
}
