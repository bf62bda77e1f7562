/*
 * Collects error messages, and a result is successful only while none have been added; merge
 * appends another result's errors in order.
 */
package com.galnera.printegrator.core.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class ValidationResult {

    private final List<String> errorMessages = new ArrayList<>();

    public static ValidationResult empty() {
        return new ValidationResult();
    }

    public void addError(String message) {
        errorMessages.add(message);
    }

    public void merge(ValidationResult result) {
        errorMessages.addAll(result.getErrors());
    }

    public boolean isSuccessful() {
        return errorMessages.isEmpty();
    }

    public List<String> getErrors() {
        // Returns the internal list itself, so a caller that adds to it also changes this result.
        return errorMessages;
    }

    /**
     * Example: with errors "A" and "B" this gives a header line, then "- A" and "- B", separated
     * by newlines; with no errors only the header is returned.
     */
    public String buildErrorMessage() {
        StringJoiner sj = new StringJoiner("\n");
        sj.add("The following errors were found:");
        for (String error : getErrors()) {
            sj.add("- " + error);
        }

        return sj.toString();
    }
}
