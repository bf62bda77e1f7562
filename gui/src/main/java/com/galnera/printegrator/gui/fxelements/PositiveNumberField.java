package com.galnera.printegrator.gui.fxelements;

import javafx.scene.control.TextField;

/**
 * A text field that takes digits only, e.g. a port number.
 */
public class PositiveNumberField extends TextField {

    @Override
    public void replaceText(int start, int end, String text) {
        if (text.matches("[0-9]*")) {
            super.replaceText(start, end, text);
        }
    }

    @Override
    public void replaceSelection(String text) {
        if (text.matches("[0-9]*")) {
            super.replaceSelection(text);
        }
    }
}
