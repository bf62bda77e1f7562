/*
 * Backs a program-settings screen: it copies the stored settings into an editable GUI model,
 * writes that same model back on save, and offers a text-filtered live view over the in-memory log
 * entries. initViewLogic creates the FilteredList and registers the filter listener, so it must
 * run before filterText changes. Which environments to offer is decided from an optional
 * configuration property.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.galnera.printegrator.core.model.constants.GalneraEnv;
import com.galnera.printegrator.core.settings.ProgramSettingsService;
import com.galnera.printegrator.core.stats.StatisticsService;
import com.galnera.printegrator.gui.guimodel.GuiProgramSettings;
import com.galnera.printegrator.gui.utils.FileRevealer;
import com.galnera.printegrator.gui.utils.GuiLogAppender;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;

import javax.inject.Inject;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ProgramSettingsViewLogic implements ViewLogic {

    @Inject
    private ProgramSettingsService programSettingsService;
    @Inject
    private StatisticsService stats;
    /**
     * Defaults to null when the property is absent. Null means every instance from
     * GalneraEnv.getAvailableInstances() is offered.
     */
    @Value("${printegrator.environments:#{null}}")
    private String printegratorEnvironments;

    /**
     * One instance for the bean's lifetime: populateFrom fills it and the same object goes to
     * saveSettings, so edits made through its properties are what gets saved.
     */
    private final GuiProgramSettings guiProgramSettings = new GuiProgramSettings();
    private final ObjectProperty<FilteredList<String>> filteredLogList = new SimpleObjectProperty<>();
    private final StringProperty filterText = new SimpleStringProperty();

    @Override
    public void initViewLogic() {
        guiProgramSettings.populateFrom(programSettingsService.getSettings());
        // A FilteredList is a live view, so log entries added later appear when they pass the
        // current predicate.
        filteredLogList.setValue(new FilteredList<>(GuiLogAppender.getLogEntries()));

        // Empty text accepts every row; otherwise the match is a case-sensitive substring test,
        // e.g. "ERR" keeps "ERROR: x" but drops "error: x". The listener reacts only to changes,
        // and until then the predicate stays null, which shows everything.
        filterText.addListener((observable, oldValue, newValue) -> getFilteredLogList().setPredicate(newValue.isEmpty() ? row -> true : row -> row.contains(newValue)));
    }

    public void onSaveSettings(ActionEvent e) {
        programSettingsService.saveSettings(guiProgramSettings);
    }

    public void onBrowseLogFile(ActionEvent e) {
        // A relative name, so it resolves against the process working directory.
        FileRevealer.highlightFile("application.log");
    }

    public GuiProgramSettings getSettings() {
        return guiProgramSettings;
    }

    public StatisticsService getStats() {
        return stats;
    }

    private FilteredList<String> getFilteredLogList() {
        return filteredLogList.get();
    }

    public ObjectProperty<FilteredList<String>> filteredLogListProperty() {
        return filteredLogList;
    }

    public StringProperty filterTextProperty() {
        return filterText;
    }

    public List<GalneraEnv> getAvailableEnvironments(){
        if(printegratorEnvironments != null){
            // A constant matches when its name appears anywhere in the property string, so
            // separators are irrelevant, and a name that is a substring of a listed name also
            // matches. The result follows the enum's declaration order, not the order in the
            // property.
            return Stream.of(GalneraEnv.values()).filter(galneraEnv -> printegratorEnvironments.contains(galneraEnv.name())).collect(Collectors.toList());
        }else{
            return GalneraEnv.getAvailableInstances();
        }
    }
}
