/*
 * Drives the GUI jobs end to end, with one program started for the whole class, so every test
 * shares its screens, histories and files. A test fetches a screen with bean, reaches a control by
 * its field name with control, and changes it on the JavaFX thread with fx. It then clicks,
 * answers the popup holding a given text, and polls with until for the result in the screen, the
 * clipboard, a JSON file or the printer jobs StandIns gathers. Tests that need the consignment
 * number take it from consignmentNo, which waits for order 1001 to be integrated.
 */
package com.galnera.printegrator.launcher;

import static com.galnera.printegrator.launcher.Gui.answer;
import static com.galnera.printegrator.launcher.Gui.bean;
import static com.galnera.printegrator.launcher.Gui.click;
import static com.galnera.printegrator.launcher.Gui.control;
import static com.galnera.printegrator.launcher.Gui.fx;
import static com.galnera.printegrator.launcher.Gui.popupControl;
import static com.galnera.printegrator.launcher.Gui.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galnera.printegrator.core.model.GoodsItem;
import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.IntegrationStatus;
import com.galnera.printegrator.core.model.PrintingHistoryItem;
import com.galnera.printegrator.core.model.PrintingStatus;
import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.constants.GalneraEnv;
import com.galnera.printegrator.core.model.constants.LabelFormat;
import com.galnera.printegrator.core.model.constants.LogLevel;
import com.galnera.printegrator.core.settings.ProgramSettingsService;
import com.galnera.printegrator.core.settings.UserSettingsService;
import com.galnera.printegrator.gui.fxview.MainView;
import com.galnera.printegrator.gui.fxview.View;
import com.galnera.printegrator.gui.fxview.contentviews.AboutView;
import com.galnera.printegrator.gui.fxview.contentviews.FindAndPrintView;
import com.galnera.printegrator.gui.fxview.contentviews.IntegrationHistoryView;
import com.galnera.printegrator.gui.fxview.contentviews.PrintingHistoryView;
import com.galnera.printegrator.gui.fxview.contentviews.ProgramSettingsView;
import com.galnera.printegrator.gui.fxview.contentviews.SettingsImportView;
import com.galnera.printegrator.gui.fxview.contentviews.SupportView;
import com.galnera.printegrator.gui.fxview.contentviews.UserSettingsView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The GUI jobs, in the GUI that Main starts in this JVM from the surefire working folder, against
 * the stand-ins. At start, user shop's watched folder holds a file with a valid order (1001, two
 * packages) and an invalid one (1002).
 */
class GuiTest {

    /**
     * The surefire working folder, where the program keeps user_settings.json,
     * program_settings.json and its history files, which the tests read directly.
     */
    private static final Path FOLDER = Paths.get("").toAbsolutePath();
    private static StandIns standIns;
    /**
     * The main window that Gui.start returns; only the title and icon test reads it.
     */
    private static Stage stage;
    /**
     * Captured right after start, before any test has clicked a menu item, because the tests run
     * in no fixed order and most of them change the shown screen.
     */
    private static Node firstView;
    /**
     * User shop's watched folder; its p_responses subfolder holds the response file that
     * consignmentNo reads.
     */
    private static Path watched;

    @BeforeAll
    static void startTheProgram() throws Exception {
        try (Stream<Path> files = Files.walk(FOLDER)) {
            // Empties the working folder left by an earlier run but keeps the folder itself.
            // Reverse path order puts each child before its parent directory (for example a/b/c
            // before a/b before a), so a directory is already empty when its turn comes. A failed
            // delete only returns false and is not checked.
            files.sorted(Comparator.reverseOrder()).filter(file -> !file.equals(FOLDER)).forEach(file -> file.toFile().delete());
        }
        standIns = StandIns.start(FOLDER);
        watched = StandIns.workingFolder(FOLDER, "ZPL");
        // Order 1001 has two goods items, a 2.5 package and a 120 pallet, which the Find & Print
        // weight check relies on. Order 1002 leaves its fifth field empty, which makes it the
        // VALIDATION_ERROR row and the single invalid shipment counted in program settings.
        Files.writeString(watched.resolve("orders.txt"), "1001;0150;Oslo;NO;5003;Bergen;NO;PK:2.5:30x20x10,PLL:120:120x80x100\n"
                + "1002;0150;Oslo;NO;;Bergen;NO;PK:1:10x10x10\n");
        // Set before Gui.start so the program starts with both environments;
        // ctrlF10CyclesTheEnvironments toggles between exactly these two.
        System.setProperty("printegrator.environments", "LOCAL,PRODUCTION");
        stage = Gui.start();
        firstView = fx(() -> ((ScrollPane) control(bean(MainView.class), "mainContent")).getContent());
    }

    /**
     * Waits for the response file of orders.txt, then returns the second semicolon-separated field
     * of its first line. A response line "x;7012345678;..." would give 7012345678.
     */
    private static String consignmentNo() throws Exception {
        Path response = watched.resolve("p_responses").resolve("orders.txt");
        until(() -> Files.exists(response), "the response file");
        return Files.readAllLines(response).get(0).split(";")[1];
    }

    /** The screen in the main window; call it on the JavaFX thread. */
    private static Node shown() throws Exception {
        return ((ScrollPane) control(bean(MainView.class), "mainContent")).getContent();
    }

    /**
     * Changes the text on the JavaFX thread through fx; the control is looked up before that call.
     */
    private static void type(Object view, String field, String text) throws Exception {
        TextInputControl control = control(view, field);
        fx(() -> control.setText(text));
    }

    /**
     * The value's type must match the ChoiceBox's item type, for example a String alias for
     * userSelectBox or a LogLevel for formLogLevel; the generic type is not checked against the
     * actual box.
     */
    private static <T> void choose(Object view, String field, T value) throws Exception {
        ChoiceBox<T> control = control(view, field);
        fx(() -> control.setValue(value));
    }

    @Test
    void mainWindowShowsTheIntegrationHistoryFirstAndEachMenuItemItsScreen() throws Exception {
        assertEquals("Galnera ApportConnect - 1.0.0", stage.getTitle());
        assertSame(bean(IntegrationHistoryView.class).getView(), firstView);
        assertEquals(1, stage.getIcons().size());
        MainView main = bean(MainView.class);
        // Eight menu items, each mapped to the screen it must open. Map.of gives no iteration
        // order, so each click is checked against its own screen rather than against a sequence.
        Map<String, Class<? extends View>> screens = Map.of("menuItemAbout", AboutView.class, "menuItemPrintingHistory", PrintingHistoryView.class,
                "menuItemFindAndPrint", FindAndPrintView.class, "menuItemUsers", UserSettingsView.class, "menuItemSettings", ProgramSettingsView.class,
                "menuItemSupport", SupportView.class, "menuItemSettingsImport", SettingsImportView.class, "menuItemIntegrationHistory", IntegrationHistoryView.class);
        for (Map.Entry<String, Class<? extends View>> screen : screens.entrySet()) {
            click((MenuItem) control(main, screen.getKey()));
            Node view = bean(screen.getValue()).getView();
            // Compares node identity, so the screen must show the very node that the view bean
            // holds.
            until(() -> shown() == view, screen.getKey() + " to open its screen");
        }
    }

    @Test
    void integrationHistoryCopiesReprintsViewsAndClears() throws Exception {
        IntegrationHistoryView view = bean(IntegrationHistoryView.class);
        TableView<IntegrationHistoryItem> table = control(view, "integrationHistoryTable");
        // until returns the first non-null value of the lambda, which becomes the row of order
        // 1001.
        IntegrationHistoryItem saved = until(() -> table.getItems().stream().filter(item -> "1001".equals(item.getOrderNo())).findFirst().orElse(null), "row 1001");
        until(() -> table.getItems().stream().anyMatch(item -> item.getStatus() == IntegrationStatus.VALIDATION_ERROR), "the invalid row");
        assertEquals(IntegrationStatus.SAVED_AND_PRINTED, saved.getStatus());
        fx(() -> table.getSelectionModel().select(saved));
        // Read after the row is found, since the response file is written by the same integration
        // run.
        String consignmentNo = consignmentNo();

        click((MenuItem) control(view, "contextCopyConsignmentNo"));
        until(() -> consignmentNo.equals(Clipboard.getSystemClipboard().getString()), "the consignment no on the clipboard");
        click((MenuItem) control(view, "contextCopyOrderNo"));
        until(() -> "1001".equals(Clipboard.getSystemClipboard().getString()), "the order no on the clipboard");

        // Asks awaitJobs for three label jobs and keeps the size of the list it returns as the
        // baseline, so a reprint of the two-package consignment has to raise the count by exactly
        // two.
        int labels = standIns.awaitJobs("LabelPrinter", 3).size();
        click((ButtonBase) control(view, "rePrintSelectedButton"));
        answer("sent to their respective printers", ButtonType.OK);
        standIns.awaitJobs("LabelPrinter", labels + 2);

        // Viewing the consignment must switch the main window to Find & Print with the consignment
        // already filled in.
        click((ButtonBase) control(view, "viewConsignmentButton"));
        FindAndPrintView findAndPrint = bean(FindAndPrintView.class);
        until(() -> consignmentNo.equals(((Label) control(findAndPrint, "resultConsignmentNo")).getText()), "Find & Print to show the consignment");
        assertSame(findAndPrint.getView(), fx(GuiTest::shown));

        click((ButtonBase) control(view, "clearHistoryButton"));
        // Cancelling the confirmation must leave the rows in place; the check runs on the JavaFX
        // thread straight away, with no polling.
        answer("clear this history", ButtonType.CANCEL);
        assertFalse(fx(() -> table.getItems().isEmpty()));
        click((ButtonBase) control(view, "clearHistoryButton"));
        answer("clear this history", ButtonType.OK);
        until(() -> table.getItems().isEmpty(), "the history to be cleared");
    }

    @Test
    void printingHistoryCopiesReprintsViewsAndClears() throws Exception {
        PrintingHistoryView view = bean(PrintingHistoryView.class);
        TableView<PrintingHistoryItem> table = control(view, "printingHistoryTable");
        String consignmentNo = consignmentNo();
        // The printing history row is matched by the consignment number that the integration wrote
        // to the response file.
        PrintingHistoryItem printed = until(() -> table.getItems().stream().filter(item -> consignmentNo.equals(item.getConsignmentNo())).findFirst().orElse(null), "the printed row");
        assertEquals(PrintingStatus.PRINTING_OK, printed.getLabelStatus());
        fx(() -> table.getSelectionModel().select(printed));

        click((MenuItem) control(view, "contextCopyConsignmentNo"));
        until(() -> consignmentNo.equals(Clipboard.getSystemClipboard().getString()), "the consignment no on the clipboard");

        // A reprint adds a new row rather than updating the old one, so the test waits for the row
        // count to rise above this number.
        int rows = fx(() -> table.getItems().size());
        click((ButtonBase) control(view, "rePrintSelectedButton"));
        answer("sent to their respective printers", ButtonType.OK);
        until(() -> table.getItems().size() > rows, "a printing history row of the reprint");

        click((ButtonBase) control(view, "viewConsignmentButton"));
        until(() -> consignmentNo.equals(((Label) control(bean(FindAndPrintView.class), "resultConsignmentNo")).getText()), "Find & Print to show the consignment");

        click((ButtonBase) control(view, "clearHistoryButton"));
        answer("clear this history", ButtonType.OK);
        until(() -> table.getItems().isEmpty(), "the history to be cleared");
    }

    @Test
    void findAndPrintSearchesByBothNumbersAndPrints() throws Exception {
        FindAndPrintView view = bean(FindAndPrintView.class);
        String consignmentNo = consignmentNo();
        choose(view, "userSelectBox", "shop");

        type(view, "formConsignmentNo", "7099999999");
        click((ButtonBase) control(view, "formConsignmentNoButton"));
        answer("No consignment found!", ButtonType.OK);

        type(view, "formOrderNo", "1001");
        click((ButtonBase) control(view, "formOrderNoButton"));
        until(() -> consignmentNo.equals(((Label) control(view, "resultConsignmentNo")).getText()), "the consignment found by order no");
        assertEquals("Bergen", fx(() -> ((Label) control(view, "resultToCity")).getText()));
        // 2.5 + 120 gives 122.5. Checking only the prefix keeps the assertion independent of how
        // the decimal part is formatted.
        assertTrue(fx(() -> ((Label) control(view, "resultTotalWeight")).getText()).startsWith("Weight 122"));
        TableView<GoodsItem> goods = control(view, "resultGoodsTable");
        // One goods row for each item of order 1001: the PK package and the PLL pallet.
        assertEquals(2, fx(() -> goods.getItems().size()));

        type(view, "formConsignmentNo", consignmentNo);
        click((ButtonBase) control(view, "formConsignmentNoButton"));
        // The reverse search, by consignment number, must lead back to order 1001.
        until(() -> "1001".equals(((Label) control(view, "resultOrderNo")).getText()), "the consignment found by consignment no");

        // The same label-job baseline as in the integration history test. Print all adds two jobs
        // and print selected adds one, so the totals are labels + 2 and then labels + 3.
        int labels = standIns.awaitJobs("LabelPrinter", 3).size();
        click((ButtonBase) control(view, "printAllButton"));
        answer("Documents sent to printer", ButtonType.OK);
        standIns.awaitJobs("LabelPrinter", labels + 2);

        // Row index 1 is the second goods item, whose label carries the consignment number
        // followed by -2.
        fx(() -> goods.getSelectionModel().select(1));
        click((ButtonBase) control(view, "printSelectedButton"));
        answer("Documents sent to printer", ButtonType.OK);
        List<Path> jobs = standIns.awaitJobs("LabelPrinter", labels + 3);
        assertTrue(Files.readString(jobs.get(jobs.size() - 1)).contains(consignmentNo + "-2"));

        // Takes the current document jobs without waiting, because this printer may not have
        // received any job yet.
        int documents = standIns.jobs("DocumentPrinter").size();
        click((ButtonBase) control(view, "printWaybillButton"));
        answer("Documents sent to printer", ButtonType.OK);
        standIns.awaitJobs("DocumentPrinter", documents + 1);
    }

    @Test
    void usersAreAddedValidatedGivenPrintersSavedAndDeleted() throws Exception {
        UserSettingsView view = bean(UserSettingsView.class);
        click((ButtonBase) control(view, "addNewUser"));
        // The first alias given is shop, which the start already has, so the program asks again
        // with a popup that says the alias is not unique.
        TextInputControl alias = popupControl("Enter a unique alias", TextInputControl.class);
        fx(() -> alias.setText("shop"));
        answer("Enter a unique alias", ButtonType.OK);
        TextInputControl again = popupControl("not unique", TextInputControl.class);
        fx(() -> again.setText("clerk"));
        answer("not unique", ButtonType.OK);
        until(() -> "clerk".equals(((ChoiceBox<?>) control(view, "userChoiceBox")).getValue()), "the new user to be picked");

        // Saving before the username is filled in must be refused with a message.
        click((ButtonBase) control(view, "saveUser"));
        answer("Please enter the username used with Galnera's system", ButtonType.OK);

        type(view, "formUsername", "clerk");
        type(view, "formDomainName", "acme");
        type(view, "formPassword", "pw");
        choose(view, "formPreferredLabelFormat", LabelFormat.PDF);
        for (String printer : new String[] {"LabelPrinter", "DocumentPrinter"}) {
            // Builds the button name from the printer name: LabelPrinter gives
            // formLabelPrinterAddressBrowse and DocumentPrinter gives
            // formDocumentPrinterAddressBrowse.
            click((ButtonBase) control(view, "form" + printer.replace("Printer", "") + "PrinterAddressBrowse"));
            ComboBox<String> printers = popupControl("Select printer:", ComboBox.class);
            // The combo box lists the print services the JVM reports, so both printer names must
            // already be registered with it.
            assertTrue(fx(() -> printers.getItems().contains(printer)), "the JDK sees " + printer);
            fx(() -> printers.setValue(printer));
            answer("Select printer:", ButtonType.OK);
        }
        // Clears the document printer again, so only the label printer address has to reach the
        // saved file.
        click((ButtonBase) control(view, "formDocumentPrinterAddressRemove"));
        until(() -> ((TextInputControl) control(view, "formDocumentPrinterAddress")).getText().isEmpty(), "the document printer to be removed");

        click((ButtonBase) control(view, "saveUser"));
        answer("User clerk saved successfully", ButtonType.OK);
        String saved = Files.readString(FOLDER.resolve("user_settings.json"));
        // The file is written with a space on each side of the colon, which these exact strings
        // depend on.
        assertTrue(saved.contains("\"alias\" : \"clerk\"") && saved.contains("\"labelPrinterAddress\" : \"LabelPrinter\""), saved);

        click((ButtonBase) control(view, "linkFindAndPrint"));
        Node findAndPrint = bean(FindAndPrintView.class).getView();
        until(() -> shown() == findAndPrint, "the Find & Print link to open its screen");

        click((ButtonBase) control(view, "deleteUser"));
        // Cancelling deletion must keep clerk in UserSettingsService.
        answer("Are you absolutely sure", ButtonType.CANCEL);
        assertNotNull(bean(UserSettingsService.class).getUserByAlias("clerk"));
        click((ButtonBase) control(view, "deleteUser"));
        answer("Are you absolutely sure", ButtonType.OK);
        until(() -> !Files.readString(FOLDER.resolve("user_settings.json")).contains("clerk"), "the user to be deleted from the file");
    }

    @Test
    void programSettingsShowCountersSaveWithValidationAndShowTheLog() throws Exception {
        ProgramSettingsView view = bean(ProgramSettingsView.class);
        // Polls until the printed documents counter has moved from 0; the invalid shipments count
        // of 1 comes from order 1002.
        until(() -> !"0".equals(((Label) control(view, "statPrintDocsSucceeded")).getText()), "the printed documents counter");
        assertEquals("1", fx(() -> ((Label) control(view, "statIntegrationInvalidShipments")).getText()));

        click((ButtonBase) control(view, "linkProxy"));
        CheckBox proxy = control(view, "formEnableProxy");
        fx(() -> proxy.setSelected(true));
        // An empty proxy address with the proxy turned on must fail validation. The proxy is
        // switched off again afterwards so the later saves pass.
        type(view, "formProxyAddress", "");
        click((ButtonBase) control(view, "saveSettings"));
        answer("Please enter the proxy server address", ButtonType.OK);
        fx(() -> proxy.setSelected(false));

        click((ButtonBase) control(view, "linkGeneral"));
        // A WARN save must reach both the log4j root logger and program_settings.json. INFO is
        // saved back afterwards so the rest of the run logs at INFO again.
        choose(view, "formLogLevel", LogLevel.WARN);
        click((ButtonBase) control(view, "saveSettings"));
        answer("Program settings updated", ButtonType.OK);
        assertEquals(Level.WARN, Logger.getRootLogger().getLevel());
        assertTrue(Files.readString(FOLDER.resolve("program_settings.json")).contains("WARN"));
        choose(view, "formLogLevel", LogLevel.INFO);
        click((ButtonBase) control(view, "saveSettings"));
        answer("Program settings updated", ButtonType.OK);

        click((ButtonBase) control(view, "linkViewLog"));
        ListView<String> log = control(view, "logViewLogList");
        // Waits for a line from PrintJobCompletionHandler before filtering, so the filter is
        // tested against a list that actually contains matching lines.
        until(() -> log.getItems().stream().anyMatch(line -> line.contains("PrintJobCompletionHandler")), "the log lines");
        type(view, "logViewFilterTextField", "PrintJobCompletionHandler");
        // The filter must keep at least one line, and every line it keeps must contain the filter
        // text.
        assertTrue(fx(() -> !log.getItems().isEmpty() && log.getItems().stream().allMatch(line -> line.contains("PrintJobCompletionHandler"))));

        click((ButtonBase) control(view, "linkImportSettings"));
        Node settingsImport = bean(SettingsImportView.class).getView();
        until(() -> shown() == settingsImport, "the Import settings link to open its screen");
    }

    @Test
    void supportFormIsValidatedAndSentWithTheLog() throws Exception {
        SupportView view = bean(SupportView.class);
        choose(view, "userAlias", "shop");
        type(view, "subjectField", "Labels");
        type(view, "bodyField", "The labels are too small.");
        // An address without an @ must be rejected before anything is sent.
        type(view, "emailField", "not an address");
        click((ButtonBase) control(view, "sendButton"));
        answer("A valid email address is required", ButtonType.OK);

        type(view, "emailField", "clerk@shop.example");
        click((ButtonBase) control(view, "sendButton"));
        answer("Message successfully sent", ButtonType.OK);
        try (Stream<Path> messages = Files.list(standIns.support)) {
            Path message = messages.findFirst().orElseThrow();
            assertTrue(Files.readString(message.resolve("message.txt")).contains("The labels are too small."));
            assertTrue(Files.size(message.resolve("application.log")) > 0);
        }
    }

    @Test
    void settingsImportTakesUserSettingsAndLegacyPrintrFiles() throws Exception {
        SettingsImportView view = bean(SettingsImportView.class);
        type(view, "userSettingsFilePath", FOLDER.resolve("missing.json").toString());
        click((ButtonBase) control(view, "userSettingsImportButton"));
        answer("Can't find the selected file", ButtonType.OK);

        // The imported user is also called shop, so the import must store it as shop(2). It must
        // also switch off its file watcher, even though the file asks for one on the same watched
        // folder.
        Path users = Files.writeString(FOLDER.resolve("exported.json"), "[{\"alias\":\"shop\",\"userName\":\"x\",\"domainName\":\"acme\",\"password\":\"p\","
                + "\"enableFileWatcher\":true,\"watchingPath\":\"" + watched + "\"}]");
        type(view, "userSettingsFilePath", users.toString());
        click((ButtonBase) control(view, "userSettingsImportButton"));
        answer("Confirm import of user settings", ButtonType.OK);
        answer("Users imported", ButtonType.OK);
        User imported = bean(UserSettingsService.class).getUserByAlias("shop(2)");
        assertFalse(imported.isEnableFileWatcher());

        // A legacy .printr file maps groupName to the domain name and printers.label.name to the
        // label printer address.
        Path legacy = Files.writeString(FOLDER.resolve("settings.printr"), "{\"users\":[{\"alias\":\"old\",\"userName\":\"o\",\"groupName\":\"acme\","
                + "\"password\":\"p\",\"printers\":{\"label\":{\"name\":\"LabelPrinter\"}},\"labelFormat\":\"PDF\"}]}");
        type(view, "printrSettingsFilePath", legacy.toString());
        click((ButtonBase) control(view, "printrSettingsImportButton"));
        answer("Confirm import of legacy user settings", ButtonType.OK);
        answer("Users imported", ButtonType.OK);
        User old = bean(UserSettingsService.class).getUserByAlias("old");
        assertEquals("acme", old.getDomainName());
        assertEquals("LabelPrinter", old.getLabelPrinterAddress());
    }

    @Test
    void aboutShowsTheVersionAndReleaseNotes() throws Exception {
        AboutView view = bean(AboutView.class);
        assertEquals("Current version: 1.0.0", fx(() -> ((Label) control(view, "currentVersionText")).getText()));
        // The label must show the whole classpath release notes resource, read as UTF-8, with
        // nothing changed.
        String notes = new String(AboutView.class.getResourceAsStream("/releasenotes.txt").readAllBytes(), "UTF-8");
        assertEquals(notes, fx(() -> ((Label) control(view, "releaseNotes")).getText()));
    }

    @Test
    void ctrlF10CyclesTheEnvironments() throws Exception {
        ScrollPane content = control(bean(MainView.class), "mainContent");
        ProgramSettingsService settings = bean(ProgramSettingsService.class);
        // The KeyEvent flags are shift false, control true, alt false and meta false, which makes
        // this Ctrl+F10. It is posted without waiting, so the test thread stays free to answer the
        // popup the key press brings up.
        Platform.runLater(() -> Event.fireEvent(content, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F10, false, true, false, false)));
        answer("Live Mode", ButtonType.OK);
        // With two environments each press moves to the other one: the first gives PRODUCTION and
        // the second goes back to LOCAL.
        assertEquals(GalneraEnv.PRODUCTION, settings.getSettings().getEnvironment());
        Platform.runLater(() -> Event.fireEvent(content, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.F10, false, true, false, false)));
        answer("Development Mode", ButtonType.OK);
        assertEquals(GalneraEnv.LOCAL, settings.getSettings().getEnvironment());
    }
}
