package com.galnera.printegrator.gui.utils;

/**
 * Marker interface for requests that an IntentCapable can handle.
 */
public interface Intent {

}
