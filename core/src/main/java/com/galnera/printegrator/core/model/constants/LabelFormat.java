/*
 * Label formats; legacy settings fall back to ZPL on unknown names.
 */
package com.galnera.printegrator.core.model.constants;

public enum LabelFormat {
    ZPL, PDF;
}
