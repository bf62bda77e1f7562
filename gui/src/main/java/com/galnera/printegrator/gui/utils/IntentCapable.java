/*
 * Contract for components that react to an Intent handed to them.
 */
package com.galnera.printegrator.gui.utils;

public interface IntentCapable {

    void handleIntent(Intent intent);
}
