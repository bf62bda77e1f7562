/*
 * Checks the console commands of the program run with -headless, as a separate process in its own
 * TempDir for each test, so no state carries over between tests. A test seeds settings or history
 * files before start, then types a line with ProgramProcess.type. type waits until the output
 * shows the given text and returns the output, and await only waits for text. Files are checked
 * after the try block has closed the process, and some tests start a second process in the same
 * folder to see what the first left behind.
 */
package com.galnera.printegrator.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console jobs, each typed into the program started with -headless in a fresh working folder.
 */
class HeadlessConsoleTest {

    /**
     * The %s takes the watched path. A one-second polling interval lets the watcher pick up a file
     * soon after it appears.
     */
    private static final String USER = "[{\"alias\":\"shop1\",\"userName\":\"u\",\"domainName\":\"d\",\"password\":\"p\","
            + "\"enableFileWatcher\":true,\"watchingPath\":\"%s\",\"pollingIntervalSeconds\":1}]";

    @TempDir
    Path folder;

    /** User shop1 watches a folder holding orders.txt; the server is the LOCAL one. */
    private void userWatchingAFolderWithOneFile() throws Exception {
        // The file holds the single word order, which fails parsing, so the program moves it to
        // p_error. The tests wait for exactly that message.
        Path watched = Files.createDirectory(folder.resolve("watched"));
        Files.writeString(folder.resolve("user_settings.json"), String.format(USER, watched));
        Files.writeString(folder.resolve("program_settings.json"), "{\"environment\":\"LOCAL\"}");
        Files.writeString(watched.resolve("orders.txt"), "order");
    }

    @Test
    void helpListsEveryCommandInAnyCase() throws Exception {
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            // The help text is typed in lower case, and the run waits for the EXIT entry before
            // checking that each of the other seven commands appears.
            String out = program.type("help", "EXIT - Shuts down the application");
            for (String command : new String[] {"HELP", "HISTORY1", "HISTORY2", "USERS", "ADDUSER", "PRINT", "STATS"}) {
                assertTrue(out.contains(command + " - "), command);
            }
        }
    }

    @Test
    void unknownCommandIsReported() throws Exception {
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            program.type("FLY away", "Unknown command: FLY away");
        }
    }

    @Test
    void usersListsTheSavedUsers() throws Exception {
        // The path does not exist, yet the listing still shows fileWatcherOnline=true, because it
        // echoes the saved settings.
        Files.writeString(folder.resolve("user_settings.json"), String.format(USER, "/nowhere"));
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            program.type("USERS", "User{alias='shop1', fileWatcherOnline=true, watchingPath='/nowhere'");
        }
    }

    @Test
    void addUserAsksAgainForATakenAliasAndSavesPlaceholderCredentials() throws Exception {
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            program.type("ADDUSER", "Enter a unique alias");
            program.type("shop1", "User 'shop1' has been added");
            program.type("ADDUSER", "Enter a unique alias");
            // The second shop1 is refused, and the same prompt takes shop2 without a new ADDUSER.
            program.type("shop1", "The given alias was not unique");
            program.type("shop2", "User 'shop2' has been added");
            program.type("USERS", "alias='shop2'");
        }
        String saved = Files.readString(folder.resolve("user_settings.json"));
        assertTrue(saved.contains("\"alias\" : \"shop2\""), saved);
        // A user added from the console is saved with this fixed password text, because the
        // console asks only for the alias.
        assertTrue(saved.contains("\"password\" : \"CHANGE ME\""), saved);
    }

    @Test
    void addUserIsCancelledByABlankAlias() throws Exception {
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            program.type("ADDUSER", "Enter a unique alias");
            // A blank alias ends the prompt. After that, no user is added and no user settings
            // file is written.
            program.type("", "Ready for input");
            program.type("USERS", "Ready for input");
            assertFalse(program.output().contains("has been added"));
        }
        assertFalse(Files.exists(folder.resolve("user_settings.json")));
    }

    @Test
    void printReportsMissingArgumentsAndUnknownAlias() throws Exception {
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            // One argument is too few. The lower case print shows commands are matched in any
            // case, with an alias that has no user.
            program.type("PRINT 123", "Faulty number of arguments supplied");
            program.type("print 123 nobody", "No such user found, can't print.");
        }
    }

    @Test
    void statsCountsTheFilesSentInThisRun() throws Exception {
        userWatchingAFolderWithOneFile();
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            // STATS is typed only after the file has been handled, so the counts include it: one
            // file sent and no documents printed.
            program.await("moved to directory: p_error");
            String out = program.type("STATS", "Erroneous files sent:");
            assertTrue(out.contains("Files sent: 1"), out);
            assertTrue(out.contains("Printed documents: 0"), out);
        }
    }

    @Test
    void endOfInputEndsTheConsoleWhileFileWatchingGoesOn() throws Exception {
        userWatchingAFolderWithOneFile();
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            // Closing standard input ends the console loop, but the watcher must still handle
            // later.txt, and the main thread must not end with an exception.
            program.closeInput();
            Files.writeString(folder.resolve("watched").resolve("later.txt"), "order");
            program.await("later.txt is moved to directory: p_error");
            assertFalse(program.output().contains("Exception in thread \"main\""), program.output());
        }
    }

    @Test
    void exitSavesBothHistoriesWhichTheNextStartShows() throws Exception {
        // No server on LOCAL accepts these credentials, so each job ends as an error row.
        userWatchingAFolderWithOneFile();
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            program.await("moved to directory: p_error");
            program.type("PRINT 70000001 shop1", "Printjob added to queue");
            program.await("resulted in a failure");
            program.type("EXIT", "Goodbye");
            assertEquals(0, program.waitForExit());
        }
        // Both history files are checked after the process has ended, then read back by a new
        // start in the same folder.
        assertTrue(Files.readString(folder.resolve("integration_history.json")).contains("orders.txt"));
        assertTrue(Files.readString(folder.resolve("printing_history.json")).contains("70000001"));

        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            program.type("HISTORY1", "IntegrationHistoryItem{fileName='orders.txt', userAlias='shop1'");
            program.type("HISTORY2", "PrintingHistoryItem{consignmentNo='70000001', userAlias='shop1', noOfDocs=0");
        }
    }

    @Test
    void historyCommandsShowTheNewestTwentyItems() throws Exception {
        StringBuilder integration = new StringBuilder("[");
        StringBuilder printing = new StringBuilder("[");
        // Writes 21 entries to each history file, file1 to file21 and cons1 to cons21, so showing
        // the newest twenty must drop the first entry. The closing quote in fileName='file1' keeps
        // the check from matching file10 to file19.
        for (int i = 1; i <= 21; i++) {
            integration.append(i > 1 ? "," : "").append("{\"fileName\":\"file").append(i).append("\"}");
            printing.append(i > 1 ? "," : "").append("{\"consignmentNo\":\"cons").append(i).append("\"}");
        }
        Files.writeString(folder.resolve("integration_history.json"), integration.append("]"));
        Files.writeString(folder.resolve("printing_history.json"), printing.append("]"));
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            String out = program.type("HISTORY1", "fileName='file21'");
            assertFalse(out.contains("fileName='file1'"), out);
            out = program.type("HISTORY2", "consignmentNo='cons21'");
            assertFalse(out.contains("consignmentNo='cons1'"), out);
        }
    }

    @Test
    void logLevelFromProgramSettingsIsApplied() throws Exception {
        // With WARN applied at start, the INFO message about saving user settings must not appear.
        Files.writeString(folder.resolve("program_settings.json"), "{\"logLevel\":\"WARN\"}");
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            program.type("ADDUSER", "Enter a unique alias");
            program.type("shop1", "User 'shop1' has been added");
            assertFalse(program.output().contains("Saved user settings to file"), program.output());
        }
    }

    @Test
    void secondHeadlessCopyExitsAtOnceEvenAfterTheFirstRanAWhile() throws Exception {
        try (ProgramProcess first = ProgramProcess.headless(folder)) {
            // A full garbage collection in the first copy must not let go of its lock.
            new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "jcmd").toString(),
                    String.valueOf(first.pid()), "GC.run").start().waitFor();
            try (ProgramProcess second = new ProgramProcess(folder, "-headless")) {
                assertEquals(0, second.waitForExit());
                assertTrue(second.output().contains("Another instance of Galnera ApportConnect is already running"));
                // The second copy must end with code 0 before its console ever starts.
                assertFalse(second.output().contains("Ready for input"));
            }
        }
    }
}
