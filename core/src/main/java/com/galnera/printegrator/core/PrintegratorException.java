/*
 * Unchecked exception carrying a message together with the underlying cause.
 */
package com.galnera.printegrator.core;

public class PrintegratorException extends RuntimeException {

    public PrintegratorException(String message, Throwable cause) {
        super(message, cause);
    }
}
