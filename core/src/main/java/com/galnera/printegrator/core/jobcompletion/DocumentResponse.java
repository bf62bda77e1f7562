/*
 * Holds the outcome of printing one consignment: its owner, consignment number, the documents
 * returned and at most one error code. build copies the documents from a PrintResponse and keeps
 * only the first error's code. A response counts as failed when it has an error code or has no
 * documents, and isValid is the inverse of that.
 */
package com.galnera.printegrator.core.jobcompletion;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.communication.print.PrintResponse;

import java.util.ArrayList;
import java.util.List;

public class DocumentResponse {

    private User owningUser;
    private String consignmentNo;
    private List<Document> documents = new ArrayList<>();
    private String errorCode;

    /**
     * Example: a response with error codes "A" and "B" and no documents gives errorCode "A" and
     * isErrorState true.
     */
    public static DocumentResponse build(String consignmentNo, PrintResponse response) {
        DocumentResponse docResponse = new DocumentResponse();
        docResponse.setConsignmentNo(consignmentNo);
        // A null document list from the response would make addAll throw.
        docResponse.getDocuments().addAll(response.getDocuments());
        if (response.getErrors() != null && !response.getErrors().isEmpty()) {
            docResponse.setErrorCode(response.getErrors().get(0).getCode());
        }
        return docResponse;
    }

    public boolean hasDocuments() {
        return !documents.isEmpty();
    }

    public boolean isErrorState() {
        // Zero documents count as an error even when no error code was given.
        return errorCode != null || !hasDocuments();
    }

    public boolean isValid() {
        return !isErrorState();
    }

    public User getOwningUser() {
        return owningUser;
    }

    public void setOwningUser(User owningUser) {
        this.owningUser = owningUser;
    }

    public String getConsignmentNo() {
        return consignmentNo;
    }

    public void setConsignmentNo(String consignmentNo) {
        this.consignmentNo = consignmentNo;
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
