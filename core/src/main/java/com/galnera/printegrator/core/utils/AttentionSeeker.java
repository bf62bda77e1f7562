package com.galnera.printegrator.core.utils;

import java.util.List;
import java.util.Optional;

/**
 * Interface towards showing info to the user via various ways.
 */
public interface AttentionSeeker {

    void showInfo(String title, String text);

    void showWarning(String title, String text);

    boolean confirmAction(String title, String text);

    /**
     * Returns an Optional so callers must handle the case where no value comes back.
     */
    Optional<String> askForInput(String question, String defaultOption);

    <T> Optional<T> askForSelection(String title, String question, T defaultOption, List<T> choices);
}
