/*
 * Holds one print request for a consignment and, once it has run, either its result or an error
 * code and reason. Static factories choose the document type and whether only listed packages are
 * meant. The result is supplied later through setJobResult, and error marks a failure. The
 * completion handler reads the result only when isErrorState is false.
 */
package com.galnera.printegrator.core.consumer.dto;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.communication.print.PrintResponses;

import java.util.List;

public class PrintJob {

    private User owningUser;
    private String consignmentNo;
    /**
     * Null unless the job was built by packages or by a subclass that passes a list.
     */
    private List<String> packageIds;
    private int docType;

    /**
     * Stays null until setJobResult is called; a job that is not in error state must have it set
     * before completion handling, which iterates its results map.
     */
    private PrintResponses jobResult;

    private String errorCode;
    private String errorReason;

    /**
     * Protected, so code outside this package and its subclasses builds jobs through the
     * factories, which all pass a null package list except packages.
     */
    protected PrintJob(User user, String consignmentNo,
                       List<String> packageIds, int docType) {
        this.owningUser = user;
        this.consignmentNo = consignmentNo;
        this.packageIds = packageIds;
        this.docType = docType;
    }

    public static PrintJob normal(User user, String consignmentNo) {
        return new PrintJob(user, consignmentNo, null, Document.Type.LABEL.documentNumber());
    }

    public static PrintJob waybill(User user, String consignmentNo) {
        return new PrintJob(user, consignmentNo, null, Document.Type.WAYBILL_COPY.documentNumber());
    }

    public static PrintJob packages(User user, String consignmentNo, List<String> packageIds) {
        return new PrintJob(user, consignmentNo, packageIds, Document.Type.LABEL.documentNumber());
    }

    /**
     * documentType is passed through unchecked as the number of a Document type.
     */
    public static PrintJob otherDocument(User user, String consignmentNo, int documentType) {
        return new PrintJob(user, consignmentNo, null, documentType);
    }

    /**
     * Error state depends only on errorCode: a call to error(null) leaves the job counted as
     * successful.
     */
    public boolean isErrorState() {
        return (errorCode != null);
    }

    public User getOwningUser() {
        return owningUser;
    }

    public String getConsignmentNo() {
        return consignmentNo;
    }

    public List<String> getPackageIds() {
        return packageIds; }

    public int getDocType() {
        return docType;
    }

    public void setJobResult(PrintResponses jobResult) {
        this.jobResult = jobResult;
    }

    public PrintResponses getJobResult() {
        return jobResult;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    /**
     * Leaves any earlier errorReason in place.
     */
    public void error(String errCode) {
        this.errorCode = errCode;
    }

    public void error(String errCode, String errReason) {
        this.errorCode = errCode;
        this.errorReason = errReason;
    }
}
