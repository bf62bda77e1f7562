/*
 * Holds the server's reply for one consignment as a bean that Jackson fills, skipping undeclared
 * fields, and pairs the Document list with the Errors list.
 */
package com.galnera.printegrator.core.model.communication.print;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.communication.Errors;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of one consignment in PrintResponses, and the errors met while making them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintResponse {

    /**
     * Empty by default, so a reply without documents can be looped over directly.
     */
    private List<Document> documents = new ArrayList<>();
    /**
     * Has no default, so it stays null when the reply lacks errors; check for null before use.
     */
    private List<Errors> errors;

    public List<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(List<Document> documents) {
        this.documents = documents;
    }

    public List<Errors> getErrors() {
        return errors;
    }

    public void setErrors(List<Errors> errors) {
        this.errors = errors;
    }
}
