/*
 * Drives a user editor: a list of user aliases, the selected alias, and one GuiUser form refilled
 * whenever the selection changes. Save writes the form back through UserSettingsService and then
 * rebuilds the alias list and reselects. Add and delete go through the service, and a listener on
 * the service's user list rebuilds the aliases after any change to it. Delete and save stay
 * disabled while no alias is selected. Browse handlers fill form fields from directory and printer
 * dialogs.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.printing.PrintingService;
import com.galnera.printegrator.core.settings.UserSettingsService;
import com.galnera.printegrator.gui.guimodel.GuiUser;
import com.galnera.printegrator.gui.utils.PopupService;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;

import javax.inject.Inject;
import javax.print.PrintService;

import org.springframework.stereotype.Service;

@Service
public class UserSettingsViewLogic implements ViewLogic {

    @Inject
    private UserSettingsService userSettingsService;
    @Inject
    private PopupService popupService;
    @Inject
    private PrintingService printingService;

    private final ObjectProperty<ObservableList<String>> userChoiceBox = new SimpleObjectProperty<>();
    private final StringProperty selectedUserAlias = new SimpleStringProperty();
    private final BooleanProperty disableDeleteUser = new SimpleBooleanProperty();
    private final BooleanProperty disableSaveUser = new SimpleBooleanProperty();

    private final GuiUser userForm = new GuiUser();

    @Override
    public void initViewLogic() {
        ObservableList<User> allUsers = userSettingsService.getAllUsers();
        ObservableList<String> allAliases = getAliases(allUsers);

        // StringExpression.isEmpty treats null like "", so both buttons are disabled before any
        // user is selected.
        disableDeleteUser.bind(selectedUserAlias.isEmpty());
        disableSaveUser.bind(selectedUserAlias.isEmpty());

        userChoiceBox.setValue(allAliases);
        // Fires only when the alias actually changes, so setting the same alias again does not
        // reload the form.
        selectedUserAlias.addListener(switchUser());
        // Keeps the choice list in step when users are added, removed or replaced in the service's
        // list.
        allUsers.addListener(rePopulateUserAliases());
    }

    public void onAddNewUser(ActionEvent e) {
        Optional<User> newUser = userSettingsService.addNewUser();
        if (newUser.isPresent()) {
            // Selecting the new alias triggers switchUser, which loads the new user into the form.
            selectedUserAlias.setValue(newUser.get().getAlias());
        }
    }

    public void onDeleteUser(ActionEvent e) {
        userSettingsService.deleteUser(getSelectedUserAlias());
    }

    public void onSaveUser(ActionEvent e) {
        // The user is fetched by the alias in effect before saving, because the form may carry a
        // different alias.
        User selectedUser = userSettingsService.getUserByAlias(getSelectedUserAlias());
        boolean userSaved = userSettingsService.saveUser(userForm, selectedUser);
        if (userSaved) {
            // After a save, the list is rebuilt and the alias is reselected as read from
            // selectedUser; if it differs from the previous selection, the change listener reloads
            // the form.
            userChoiceBox.setValue(getAliases(userSettingsService.getAllUsers()));
            selectedUserAlias.setValue(selectedUser.getAlias());
        }
    }

    private ChangeListener<String> switchUser() {
        return (observable, oldValue, newValue) -> {
            User user = userSettingsService.getUserByAlias(newValue);
            userForm.populateFrom(user);
        };
    }

    public void onBrowseWatchingPath(ActionEvent e) {
        browseDirs("Select watching path", userForm.watchingPathProperty());
    }

    public void onBrowseDocumentCopyLocation(ActionEvent e) {
        browseDirs("Select location for document copies", userForm.documentCopyLocationProperty());
    }

    public void onBrowseLabelPrinter(ActionEvent e) {
        browsePrinters(userForm.labelPrinterAddressProperty());
    }

    public void onBrowseDocumentPrinter(ActionEvent e) {
        browsePrinters(userForm.documentPrinterAddressProperty());
    }

    public void onRemoveLabelPrinter(ActionEvent e) {
        // An empty string, not null, marks the printer as removed.
        userForm.labelPrinterAddressProperty().setValue("");
    }

    public void onRemoveDocumentPrinter(ActionEvent e) {
        userForm.documentPrinterAddressProperty().setValue("");
    }

    private void browseDirs(String title, StringProperty directoryProp) {
        Optional<String> filePath = popupService.browseForDirectory(title, directoryProp.get());
        // Cancelling the dialog leaves the field unchanged.
        filePath.ifPresent(directoryProp::setValue);
    }

    private void browsePrinters(StringProperty printerAddressProp) {
        List<PrintService> allServices = printingService.lookupServices();
        List<String> allServiceNames = allServices.stream().map(PrintService::getName).collect(Collectors.toList());

        // The stored value is resolved to a print service so its name can be preselected; when
        // none is found, the name is null and nothing is preselected.
        Optional<PrintService> preSelectedService = printingService.getService(printerAddressProp.get());
        String preSelectedServiceName = preSelectedService.map(PrintService::getName).orElse(null);

        Optional<String> selection = popupService.askForSelection(null, "Select printer:", preSelectedServiceName, allServiceNames);
        // The chosen printer's name becomes the stored address, so later lookups go through
        // getService with that name.
        selection.ifPresent(printerAddressProp::setValue);
    }

    private ListChangeListener<User> rePopulateUserAliases() {
        return change -> {
            // change.getList() is the full list after the change, so the aliases are rebuilt
            // wholesale rather than patched per change.
            ObservableList<String> allAliases = getAliases(change.getList());
            userChoiceBox.setValue(allAliases);
        };
    }

    /**
     * Returns a new observable list on each call, detached from the user list it was built from.
     */
    private ObservableList<String> getAliases(List<? extends User> allUsers) {
        List<String> aliases = allUsers.stream().map(User::getAlias).collect(Collectors.toList());
        return FXCollections.observableArrayList(aliases);
    }

    public ObjectProperty<ObservableList<String>> userChoiceBoxProperty() {
        return userChoiceBox;
    }

    public StringProperty selectedUserAliasProperty() {
        return selectedUserAlias;
    }

    public BooleanProperty disableDeleteUserProperty() {
        return disableDeleteUser;
    }

    public BooleanProperty disableSaveUserProperty() {
        return disableSaveUser;
    }

    private String getSelectedUserAlias() {
        return selectedUserAlias.get();
    }

    public GuiUser getForm() {
        return userForm;
    }
}
