/*
 * Wraps a print answer as an Errors value plus a map of PrintResponse objects keyed by string.
 */
package com.galnera.printegrator.core.model.communication.print;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galnera.printegrator.core.model.communication.Errors;

import java.util.Map;

/**
 * Jackson skips JSON properties that have no matching field here, so extra fields from the server
 * do not fail deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrintResponses {

    private Errors error;
    private Map<String, PrintResponse> results;

    public Errors getError() {
        return error;
    }

    public void setError(Errors error) {
        this.error = error;
    }

    public Map<String, PrintResponse> getResults() {
        return results;
    }

    public void setResults(Map<String, PrintResponse> results) {
        this.results = results;
    }

}
