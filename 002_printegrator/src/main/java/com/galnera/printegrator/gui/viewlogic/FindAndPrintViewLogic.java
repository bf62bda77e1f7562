/*
 * Backs a find-and-print screen by holding the JavaFX properties its view binds to: the chosen
 * user alias, the consignment and order search text, the loaded result and the enable/disable
 * flags derived from them. initViewLogic must run before the screen is used, because it creates
 * the derived bindings and fills the alias list. A search clears the shared GuiConsignment, raises
 * searchInProgress and runs the lookup in a Task on a daemon thread. The completion handlers
 * return to the FX thread through Platform.runLater, lower the flag, and then either copy the
 * result into the GuiConsignment or show a warning. The print handlers look up the selected alias
 * as a User and hand a PrintJob for the loaded consignment to PrintProcessor.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.galnera.printegrator.core.consumer.PrintProcessor;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.events.UserChanges;
import com.galnera.printegrator.core.model.Consignment;
import com.galnera.printegrator.core.model.GoodsItem;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.settings.UserSettingsService;
import com.galnera.printegrator.core.utils.AttentionSeeker;
import com.galnera.printegrator.core.utils.ConsignmentLookup;
import com.galnera.printegrator.gui.guimodel.GuiConsignment;
import com.galnera.printegrator.gui.utils.LookupIntent;
import com.galnera.printegrator.gui.utils.PopupService;

import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class FindAndPrintViewLogic implements ViewLogic {

    /**
     * The list is replaced with a new one on each reset, so anything bound to this property sees
     * the change as a new value.
     */
    private final ObjectProperty<ObservableList<String>> userAliases = new SimpleObjectProperty<>();
    private final StringProperty selectedUser = new SimpleStringProperty();
    private final StringProperty consignmentNoSearch = new SimpleStringProperty();
    private final StringProperty orderNoSearch = new SimpleStringProperty();

    /**
     * Stays true from startSearch until a completion handler runs on the FX thread.
     */
    private final BooleanProperty searchInProgress = new SimpleBooleanProperty(false);

    /**
     * These four flags are bound in initViewLogic, so calling set on them afterwards throws; they
     * can only be read.
     */
    private final BooleanProperty resultExists = new SimpleBooleanProperty();
    private final BooleanProperty consignmentNoSearchDisabled = new SimpleBooleanProperty();
    private final BooleanProperty orderNoSearchDisabled = new SimpleBooleanProperty();
    private final BooleanProperty printSelectedDisabled = new SimpleBooleanProperty();


    /**
     * One instance lives as long as this class so that view bindings to its properties stay valid;
     * populateFrom overwrites its contents instead of replacing it.
     */
    private final GuiConsignment loadedConsignment = new GuiConsignment();
    /**
     * Mirrors the view's table selection through selectedItemsListener.
     */
    private final ObservableList<GoodsItem> selectedGoodsItems = FXCollections.observableArrayList();

    @Inject
    private UserSettingsService userSettings;
    @Inject
    private ConsignmentLookup consignmentLookup;
    @Inject
    private PopupService popupService;
    @Inject
    private PrintProcessor printProcessor;
    @Inject
    private AttentionSeeker attentionSeeker;

    @Override
    public void initViewLogic() {
        resultExists.bind(loadedConsignment.consignmentNoProperty().isNotEmpty().or(loadedConsignment.orderNoProperty().isNotEmpty()));
        // JavaFX isEmpty treats a null string as empty, so the button stays disabled until a user
        // is chosen and some search text is entered.
        consignmentNoSearchDisabled.bind(selectedUser.isNull().or(consignmentNoSearch.isEmpty()));
        orderNoSearchDisabled.bind(selectedUser.isNull().or(orderNoSearch.isEmpty()));
        printSelectedDisabled.bind(Bindings.isEmpty(selectedGoodsItems));

        // A user deletion or update reloads the aliases and clears the loaded result, so a result
        // fetched for a changed user is not left on screen.
        UserChanges.onDelete(u -> resetUsersAndConsignment());
        UserChanges.onUpdate(u -> resetUsersAndConsignment());
        resetUsersAndConsignment();
    }

    private void resetUsersAndConsignment() {
        List<String> aliases = userSettings.getAllUsers().stream()
                .map(User::getAlias)
                .collect(Collectors.toList());

        userAliases.set(FXCollections.observableArrayList(aliases));
        loadedConsignment.populateFrom(new Consignment());
    }

    /**
     * A consignment number takes precedence over an order number. If both are blank, only the user
     * is set and no search runs. The null event is passed because the search handlers ignore it.
     */
    public void handleIntent(LookupIntent intent) {
        selectedUser.setValue(intent.getUserAlias());

        if (StringUtils.isNotBlank(intent.getConsignmentNo())) {
            consignmentNoSearch.setValue(intent.getConsignmentNo());
            searchByConsignmentNo(null);
        } else if (StringUtils.isNotBlank(intent.getOrderNo())) {
            orderNoSearch.setValue(intent.getOrderNo());
            searchByOrderNo(null);
        }
    }

    public void searchByConsignmentNo(ActionEvent e) {
        // Runs on the calling thread before the task starts, so the old result is cleared and the
        // flag is raised before any background work begins.
        startSearch();

        // The lambda reads selectedUser and consignmentNoSearch when the task runs on the
        // background thread, not when the task is created.
        Task task = createTask(() -> consignmentLookup.findByConsignmentNo(selectedUser.get(), consignmentNoSearch.get()));
        Thread requestThread = new Thread(task);
        // As a daemon, a pending lookup does not keep the JVM alive on exit.
        requestThread.setDaemon(true);
        requestThread.start();
    }

    public void searchByOrderNo(ActionEvent e) {
        startSearch();

        Task task = createTask(() -> consignmentLookup.findByOrderNo(selectedUser.get(), orderNoSearch.get()));
        Thread requestThread = new Thread(task);
        requestThread.setDaemon(true);
        requestThread.start();
    }

    public void onPrintAll(ActionEvent e) {
        User user = userSettings.getUserByAlias(selectedUser.get());
        // The consignment number comes from the loaded result, not from the search field, so
        // editing the field after a search does not change what is printed.
        String consignmentNo = this.loadedConsignment.consignmentNoProperty().get();
        print(PrintJob.normal(user, consignmentNo));
    }

    public void onPrintSelected(ActionEvent e) {
        User user = userSettings.getUserByAlias(selectedUser.get());
        String consignmentNo = this.loadedConsignment.consignmentNoProperty().get();

        // Concatenates the package ids of every selected goods item in selection order, keeping
        // duplicates. For example, items with [A,B] and [C] give [A,B,C].
        List<String> packageIds = selectedGoodsItems.stream()
                .flatMap(i -> i.getPackageIds().stream())
                .collect(Collectors.toList());

        print(PrintJob.packages(user, consignmentNo, packageIds));
    }

    public void onPrintWaybill(ActionEvent e) {
        User user = userSettings.getUserByAlias(selectedUser.get());
        String consignmentNo = this.loadedConsignment.consignmentNoProperty().get();

        print(PrintJob.waybill(user, consignmentNo));
    }

    public void onPrintDangerous(ActionEvent e) {
        User user = userSettings.getUserByAlias(selectedUser.get());
        String consignmentNo = this.loadedConsignment.consignmentNoProperty().get();

        print(PrintJob.otherDocument(user, consignmentNo, Document.Type.DANGEROUS.documentNumber()));
    }

    public ListChangeListener<GoodsItem> selectedItemsListener() {
        // Each change replaces the whole list with the view's current selection rather than
        // replaying the individual change steps.
        return change -> this.selectedGoodsItems.setAll(change.getList());
    }

    private void print(PrintJob printJob) {
        printProcessor.processAsync(printJob);
        // The message reports the hand-off only; nothing here waits for or checks the print
        // outcome.
        attentionSeeker.showInfo(null, "Documents sent to printer");
    }

    /**
     * The handlers are registered in the instance initializer, before any thread runs the task.
     * Task fires onSucceeded and onFailed on the FX thread.
     */
    private Task createTask(ThrowingSupplier<Consignment> task) {
        return new Task<Consignment>() {
            {
                // The qualified this is needed because a bare this here is the Task. The
                // stopSearch overload is chosen by argument type, so a null value from the lookup
                // goes to the Consignment version and is reported as not found.
                this.setOnSucceeded(event -> FindAndPrintViewLogic.this.stopSearch(this.getValue()));
                this.setOnFailed(event -> stopSearch(this.getException()));
            }

            @Override
            protected Consignment call() throws Exception {
                return task.get();
            }
        };
    }

    /**
     * Unlike java.util.function.Supplier, this interface lets lookup exceptions escape call(),
     * which sends the task into its failure handler.
     */
    private interface ThrowingSupplier<T> {
        T get() throws Exception;
    }

    /**
     * The consignment cleared by startSearch stays empty after a failure. The message is the
     * exception text prefixed with "Error! ".
     */
    private void stopSearch(Throwable exception) {
        Platform.runLater(() -> {
            searchInProgress.setValue(false);
            popupService.showWarning(null, "Error! " + exception.getMessage());
        });
    }

    private void startSearch() {
        searchInProgress.setValue(true);
        this.loadedConsignment.populateFrom(new Consignment());
    }

    private void stopSearch(Consignment response) {
        Platform.runLater(() -> {
            searchInProgress.setValue(false);

            // A null lookup result means nothing matched; it is not treated as an error.
            if (response != null) {
                this.loadedConsignment.populateFrom(response);
            } else {
                popupService.showWarning(null, "No consignment found!");
            }
        });
    }

    /**
     * These accessors expose the live properties for binding by the view. The derived flags among
     * them are read-only in practice, as noted above.
     */
    public BooleanProperty resultExistsProperty() {
        return resultExists;
    }

    public GuiConsignment getLoadedConsignment() {
        return loadedConsignment;
    }

    public BooleanProperty consignmentNoSearchDisabledProperty() {
        return consignmentNoSearchDisabled;
    }

    public BooleanProperty orderNoSearchDisabledProperty() {
        return orderNoSearchDisabled;
    }

    public BooleanProperty printSelectedDisabledProperty() {
        return printSelectedDisabled;
    }

    public ObjectProperty<ObservableList<String>> userAliasesProperty() {
        return userAliases;
    }

    public StringProperty selectedUserProperty() {
        return selectedUser;
    }

    public StringProperty consignmentNoSearchProperty() {
        return consignmentNoSearch;
    }

    public StringProperty orderNoSearchProperty() {
        return orderNoSearch;
    }

    /**
     * searchInProgress is not bound, so the view can both observe it and bind controls to it.
     */
    public BooleanProperty searchInProgressProperty() {
        return searchInProgress;
    }
}
