/*
 * Backs a screen that looks up one consignment by consignment number or by order number for a
 * chosen user, then prints it in full, as selected packages, or as a waybill. The view binds to
 * the exposed properties, and initViewLogic wires the derived enable flags and the user-change
 * hooks, so it must run before use. A search clears the current result, sets searchInProgress and
 * runs the ConsignmentLookup call in a Task on a daemon thread. The Task's handlers return to the
 * JavaFX thread to load the result or show a warning. Print actions resolve the selected alias to
 * a User and hand a PrintJob to PrintProcessor.
 */
package com.galnera.printegrator.gui.viewlogic;

import com.galnera.printegrator.core.consumer.PrintProcessor;
import com.galnera.printegrator.core.consumer.dto.PrintJob;
import com.galnera.printegrator.core.events.UserChanges;
import com.galnera.printegrator.core.model.Consignment;
import com.galnera.printegrator.core.model.GoodsItem;
import com.galnera.printegrator.core.model.User;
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
     * Replaced with a new list on each reset rather than edited in place, so anything bound to the
     * property sees a single change.
     */
    private final ObjectProperty<ObservableList<String>> userAliases = new SimpleObjectProperty<>();

    private final StringProperty selectedUser = new SimpleStringProperty();
    private final StringProperty consignmentNoSearch = new SimpleStringProperty();
    private final StringProperty orderNoSearch = new SimpleStringProperty();
    private final BooleanProperty searchInProgress = new SimpleBooleanProperty(false);
    private final BooleanProperty resultExists = new SimpleBooleanProperty();
    private final BooleanProperty consignmentNoSearchDisabled = new SimpleBooleanProperty();
    private final BooleanProperty orderNoSearchDisabled = new SimpleBooleanProperty();
    private final BooleanProperty printSelectedDisabled = new SimpleBooleanProperty();

    /**
     * Holds the search result being shown; populateFrom(new Consignment()) is how the class clears
     * it.
     */
    private final GuiConsignment loadedConsignment = new GuiConsignment();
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
        // A result counts as present when either the consignment number or the order number of the
        // loaded consignment is non-empty.
        resultExists.bind(loadedConsignment.consignmentNoProperty().isNotEmpty().or(loadedConsignment.orderNoProperty().isNotEmpty()));
        // Each search stays disabled until a user is chosen and that search's own field has text.
        consignmentNoSearchDisabled.bind(selectedUser.isNull().or(consignmentNoSearch.isEmpty()));
        orderNoSearchDisabled.bind(selectedUser.isNull().or(orderNoSearch.isEmpty()));
        printSelectedDisabled.bind(Bindings.isEmpty(selectedGoodsItems));

        // Any user deletion or update reloads the alias list and discards the loaded result, which
        // may belong to the changed user.
        UserChanges.onDelete(u -> resetUsersAndConsignment());
        UserChanges.onUpdate(u -> resetUsersAndConsignment());

        resetUsersAndConsignment();
    }

    private void resetUsersAndConsignment() {
        List<String> aliases = userSettings.getAllUsers().stream().map(User::getAlias).collect(Collectors.toList());
        userAliases.set(FXCollections.observableArrayList(aliases));
        loadedConsignment.populateFrom(new Consignment());
    }

    /**
     * Fills the view from an intent and runs at most one search: a non-blank consignment number
     * takes precedence over the order number, and if both are blank only the user is selected.
     * Passing null as the event is fine because the search methods do not use it.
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
        // Clearing the old result first makes resultExists false while the lookup runs.
        startSearch();

        // The supplier reads the selected user and search text on the worker thread when the task
        // runs, not when the button was pressed.
        Task task = createTask(() -> consignmentLookup.findByConsignmentNo(selectedUser.get(), consignmentNoSearch.get()));
        Thread requestThread = new Thread(task);
        // A daemon thread keeps the blocking lookup off the JavaFX thread and does not keep the
        // JVM alive on exit.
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
        String consignmentNo = loadedConsignment.consignmentNoProperty().get();
        print(PrintJob.normal(user, consignmentNo));
    }

    public void onPrintSelected(ActionEvent e) {
        User user = userSettings.getUserByAlias(selectedUser.get());
        String consignmentNo = loadedConsignment.consignmentNoProperty().get();
        // Flattens the package IDs of every selected goods item into one list; items with [A, B]
        // and [C] give [A, B, C].
        List<String> packageIds = selectedGoodsItems.stream().flatMap(i -> i.getPackageIds().stream()).collect(Collectors.toList());
        print(PrintJob.packages(user, consignmentNo, packageIds));
    }

    public void onPrintWaybill(ActionEvent e) {
        User user = userSettings.getUserByAlias(selectedUser.get());
        String consignmentNo = loadedConsignment.consignmentNoProperty().get();
        print(PrintJob.waybill(user, consignmentNo));
    }

    /**
     * Mirrors the table's selection into selectedGoodsItems, which drives printSelectedDisabled
     * and onPrintSelected.
     */
    public ListChangeListener<GoodsItem> selectedItemsListener() {
        return change -> selectedGoodsItems.setAll(change.getList());
    }

    /**
     * Shows the info popup as soon as processAsync returns; no outcome of the print job is checked
     * here.
     */
    private void print(PrintJob printJob) {
        printProcessor.processAsync(printJob);
        attentionSeeker.showInfo(null, "Documents sent to printer");
    }

    /**
     * Wraps the lookup in a Task whose instance initializer registers the handlers. On success the
     * returned consignment, possibly null, goes to one stopSearch overload; on failure the thrown
     * exception goes to the other.
     */
    private Task createTask(ThrowingSupplier<Consignment> task) {
        return new Task<Consignment>() {
            {
                setOnSucceeded(event -> stopSearch(getValue()));
                setOnFailed(event -> stopSearch(getException()));
            }

            @Override
            protected Consignment call() throws Exception {
                return task.get();
            }
        };
    }

    /**
     * Clears the busy flag and shows the exception's message as a warning.
     */
    private void stopSearch(Throwable exception) {
        Platform.runLater(() -> {
            searchInProgress.setValue(false);
            popupService.showWarning(null, "Error! " + exception.getMessage());
        });
    }

    private void startSearch() {
        searchInProgress.setValue(true);
        loadedConsignment.populateFrom(new Consignment());
    }

    /**
     * A null result means nothing matched, so the busy flag is cleared and a warning is shown
     * instead of loading data.
     */
    private void stopSearch(Consignment response) {
        Platform.runLater(() -> {
            searchInProgress.setValue(false);

            if (response != null) {
                loadedConsignment.populateFrom(response);
            } else {
                popupService.showWarning(null, "No consignment found!");
            }
        });
    }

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

    public BooleanProperty searchInProgressProperty() {
        return searchInProgress;
    }

    /**
     * Unlike Supplier, this lets the lookup throw checked exceptions, which Task.call passes on so
     * that the failure handler receives them.
     */
    private interface ThrowingSupplier<T> {
        T get() throws Exception;
    }
}
