/*
 * A checked exception carrying a readable reason why a consignment lookup failed.
 */
package com.galnera.printegrator.core.utils;

public class ConsignmentLookupException extends Exception {

    public ConsignmentLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConsignmentLookupException(String message) {
        super(message);
    }
}
