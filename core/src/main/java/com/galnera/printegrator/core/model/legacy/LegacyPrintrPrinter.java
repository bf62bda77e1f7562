package com.galnera.printegrator.core.model.legacy;

/**
 * A printer of the older settings layout; only its name is taken over.
 */
public class LegacyPrintrPrinter {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
