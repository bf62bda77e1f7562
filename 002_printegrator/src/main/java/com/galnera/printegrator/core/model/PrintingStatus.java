/*
 * Lists the outcomes of a print attempt, each carrying display text that getGuiName returns.
 * PrintingService.print returns these values for bad input, a missing or unusable printer, and the
 * final job result.
 */
package com.galnera.printegrator.core.model;

public enum PrintingStatus {
    NO_DOCUMENTS("No documents found"),
    NO_SUCH_CONSIGNMENT("Consignment not found"),
    MALFORMED_DOCUMENT("Malformed document"),
    NO_PRINTER("No printer is configured"),
    PRINTING_OK("Printed OK"),
    PRINTING_NOT_OK("Printing failed"),
    PRINTER_NOT_FOUND("Invalid printer address"),
    PRINTER_STOPPED_STATE("Printer is in an error state"),
    PRINTER_NOT_ACCEPTING_JOBS("Printer is not accepting jobs"),
    INCORRECT_AUTH("Incorrect credentials"),
    SERVER_ERROR("Parcelco System Error"),
    UNKNOWN("Unknown");

    private String guiName;

    PrintingStatus(String guiName) {
        this.guiName = guiName;
    }

    public String getGuiName() {
        return guiName;
    }
}
