/*
 * Outcome codes for one integration attempt. Each constant carries the display text that
 * getGuiName returns, so a UI can show it without a separate mapping.
 */
package com.galnera.printegrator.core.model;

public enum IntegrationStatus {

    PARSE_ERROR("Unparseable file"),
    SERVER_ERROR("Galnera System Error"),
    INCORRECT_AUTH("Incorrect credentials"),
    CONSIGNMENT_UPDATED("Consignment Updated"),
    SAVED_AND_PRINTED("Sent to printer"),
    SAVED("Saved, but not printed"),
    VALIDATION_ERROR("Validation errors"),
    UNKNOWN("Unknown");

    /**
     * Set once per constant by the constructor and never reassigned afterwards.
     */
    private String guiName;

    IntegrationStatus(String guiName) {
        this.guiName = guiName;
    }

    public String getGuiName() {
        return guiName;
    }
}
