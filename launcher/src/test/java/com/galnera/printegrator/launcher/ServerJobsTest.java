/*
 * Runs the program with -headless in its own JVM through ProgramProcess and checks, against the
 * server and printers that StandIns starts once in this JVM, what happens to shipment files
 * dropped into a watched folder and to console commands. Each test writes its settings into a
 * fresh @TempDir with StandIns.workingFolder before starting the program, then reads response
 * files, archive folders, printed job files and the HISTORY1, HISTORY2 and STATS output. The
 * server keeps its consignments and the printers keep their job files across tests, so each test
 * counts the jobs already printed and looks only at those after that count.
 */
package com.galnera.printegrator.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that reach the server and the printers, from the program started with -headless,
 * against the stand-ins that this JVM runs.
 */
class ServerJobsTest {

    /**
     * Shared by all tests because the server binds port 8080 and the printers bind 9100 and 9101;
     * starting them again for a second test would fail to bind those ports.
     */
    private static StandIns standIns;

    @TempDir
    Path folder;

    @BeforeAll
    static void startStandIns() throws Exception {
        // Made under the current directory rather than in a test's @TempDir, so the printed jobs
        // and support messages outlive each test and the job counts keep growing across tests.
        standIns = StandIns.start(Files.createTempDirectory(Paths.get("").toAbsolutePath(), "stand-ins"));
    }

    /** Drops a shipment file into the watched folder and waits for its response file. */
    private static List<String> send(Path watched, String name, String content) throws Exception {
        // Writing the file is what the program's watcher picks up; user shop polls every second
        // (pollingIntervalSeconds 1), and its answer lands under p_responses with the same file
        // name.
        Files.writeString(watched.resolve(name), content);
        Path response = watched.resolve("p_responses").resolve(name);
        long end = System.currentTimeMillis() + 30_000;
        // Waiting for a non-empty file as well, since the response can exist before its content
        // has been written.
        while (!Files.exists(response) || Files.size(response) == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("No response file " + name);
            }
            Thread.sleep(100);
        }
        return Files.readAllLines(response);
    }

    /** Asks HISTORY2 until the printing history shows expected. */
    private static void awaitPrintingHistory(ProgramProcess program, String expected) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        // Each round types HISTORY2 and looks only at what the program printed after that line, up
        // to the next prompt, so a match from an earlier round never counts.
        while (!program.type("HISTORY2", "Ready for input").contains(expected)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Printing history never showed " + expected + ":\n" + program.output());
            }
            Thread.sleep(200);
        }
    }

    private static String consignmentNo(String responseLine) {
        // A response line reads orderNo;consignmentNo;outcome, so "1001;7000000001;CREATED" gives
        // 7000000001, while an invalid line such as "1002;;INVALID ..." gives an empty string.
        return responseLine.split(";")[1];
    }

    @Test
    void fileWithSeveralConsignmentsIsAnsweredArchivedRecordedAndPrinted() throws Exception {
        Path watched = StandIns.workingFolder(folder, "ZPL");
        // Jobs left by earlier tests stay in the printed folder, so the new jobs of this test
        // start at this index.
        int labels = standIns.jobs("LabelPrinter").size();
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            // Order 1001 is valid with two packages, 1002 has no receiver zip, and 1003 names
            // shop2 in its ninth field as the alternative user.
            List<String> response = send(watched, "orders.txt", "1001;0150;Oslo;NO;5003;Bergen;NO;PK:2.5:30x20x10,PLL:120:120x80x100\n"
                    + "1002;0150;Oslo;NO;;Bergen;NO;PK:1:10x10x10\n"
                    + "1003;0150;Oslo;NO;7010;Trondheim;NO;PK:3:30x30x30;shop2\n");
            // A created consignment gets a number of 70 followed by eight digits.
            assertTrue(response.get(0).matches("1001;70\\d{8};CREATED"), response.get(0));
            assertEquals("1002;;INVALID Receiver zip is missing", response.get(1));

            // Three jobs for three orders, one each: two packages of 1001 in one job, the error
            // label of 1002 and the package of 1003.
            List<Path> jobs = standIns.awaitJobs("LabelPrinter", labels + 3);
            // The jobs are joined because the test does not depend on the order in which the three
            // arrive.
            String printed = Files.readString(jobs.get(labels)) + Files.readString(jobs.get(labels + 1)) + Files.readString(jobs.get(labels + 2));
            // The second package of 1001 has the id consignment number plus "-2", and the invalid
            // order prints a label starting with ERROR in order.
            assertTrue(printed.contains(consignmentNo(response.get(0)) + "-2") && printed.contains("ERROR in order 1002"), printed);
            // One invalid line is enough for the whole file to be archived under p_error.
            try (var archived = Files.list(watched.resolve("p_error"))) {
                assertEquals(1, archived.count());
            }
            // One copy per order in documentCopyLocation, including the error label of 1002.
            try (var copies = Files.list(folder.resolve("copies"))) {
                assertEquals(3, copies.count());
            }
            String history = program.type("HISTORY1", "Ready for input");
            assertTrue(history.contains("userAlias='shop', orderNo='1001', consignmentNo='" + consignmentNo(response.get(0)) + "'"), history);
            assertTrue(history.contains("orderNo='1001'") && history.contains("status=SAVED_AND_PRINTED"), history);
            // The invalid order is recorded with a null consignment number and the status
            // VALIDATION_ERROR.
            assertTrue(history.contains("orderNo='1002', consignmentNo='null', date") && history.contains("status=VALIDATION_ERROR"), history);
            assertTrue(history.contains("userAlias='shop2', orderNo='1003'"), history);
        }
    }

    @Test
    void validFileGoesToSuccessfulOrIsDeletedWhenStoreFilesIsOff() throws Exception {
        Path watched = StandIns.workingFolder(folder, "ZPL");
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            send(watched, "kept.txt", "2001;0150;Oslo;NO;5003;Bergen;NO;PK:1:10x10x10\n");
            // EXIT lets the program end on its own, so the file has been archived before the
            // folder is checked.
            program.type("EXIT", "Goodbye");
        }
        // The default settings keep handled files, so the valid file is archived in p_successful
        // under a name that starts with its own.
        assertTrue(Files.list(watched.resolve("p_successful")).anyMatch(file -> file.getFileName().toString().startsWith("kept")));

        // Replaces the settings with storeFiles false for the second run, which reads them at
        // start.
        Files.writeString(folder.resolve("program_settings.json"), "{\"environment\":\"LOCAL\",\"storeFiles\":false}");
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            send(watched, "gone.txt", "2002;0150;Oslo;NO;5003;Bergen;NO;PK:1:10x10x10\n");
            // Waiting until order 2002 is in the history means the file was handled before close
            // ends the process.
            program.type("HISTORY1", "orderNo='2002'");
        }
        assertFalse(Files.list(watched.resolve("p_successful")).anyMatch(file -> file.getFileName().toString().startsWith("gone")));
        // With storeFiles off the file is neither archived nor left in the watched folder.
        assertFalse(Files.exists(watched.resolve("gone.txt")));
    }

    @Test
    void continuousLabellingPrintsAddedPackagesAndTheWaybillThroughPdfBox() throws Exception {
        // User shop now gets labels in PDF format.
        Path watched = StandIns.workingFolder(folder, "PDF");
        int labels = standIns.jobs("LabelPrinter").size();
        int documents = standIns.jobs("DocumentPrinter").size();
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            String consignmentNo = consignmentNo(send(watched, "first.txt", "3001;0150;Oslo;NO;5003;Bergen;NO;PK:1:10x10x10\n").get(0));
            standIns.awaitJobs("LabelPrinter", labels + 1);
            // Same order number 3001 again, so the server adds the package to the existing
            // consignment; CLOSE in the tenth field closes it.
            List<String> update = send(watched, "more.txt", "3001;0150;Oslo;NO;5003;Bergen;NO;PK:2:20x20x20;;CLOSE\n");
            // An update to the order returns the same consignment number with the outcome UPDATED
            // CLOSED.
            assertEquals("3001;" + consignmentNo + ";UPDATED CLOSED", update.get(0));
            List<Path> jobs = standIns.awaitJobs("LabelPrinter", labels + 2);
            List<Path> waybills = standIns.awaitJobs("DocumentPrinter", documents + 1);
            // The job file that reached the printer queue starts with the PostScript header %!PS.
            assertTrue(Files.readString(jobs.get(labels + 1)).startsWith("%!PS"), "a PDF label rendered by PDFBox");
            assertTrue(Files.readString(waybills.get(documents)).startsWith("%!PS"), "a PDF waybill rendered by PDFBox");
            String history = program.type("HISTORY1", "Ready for input");
            // The added package is the second goods item of the consignment, hence the suffix -2.
            assertTrue(history.contains("addedPackageIds=[" + consignmentNo + "-2]") && history.contains("consignmentClosed=true"), history);
        }
    }

    @Test
    void printFolderFileQueuesOneJobPerConsignment() throws Exception {
        Path watched = StandIns.workingFolder(folder, "ZPL");
        // Automatic printing off for user shop, so only the p_print file makes labels here.
        Files.writeString(folder.resolve("user_settings.json"), Files.readString(folder.resolve("user_settings.json"))
                .replace("\"enableAutomaticPrinting\":true", "\"enableAutomaticPrinting\":false"));
        int labels = standIns.jobs("LabelPrinter").size();
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            List<String> response = send(watched, "orders.txt", "4001;0150;Oslo;NO;5003;Bergen;NO;PK:1:10x10x10\n"
                    + "4002;0150;Oslo;NO;5003;Bergen;NO;PK:1:10x10x10\n");
            Path print = Files.createDirectories(watched.resolve("p_print")).resolve("print.txt");
            // The p_print file lists consignment numbers separated by a comma.
            Files.writeString(print, consignmentNo(response.get(0)) + "," + consignmentNo(response.get(1)));
            // Two consignments give two jobs, one each.
            standIns.awaitJobs("LabelPrinter", labels + 2);
            // Waiting for the second consignment in the printing history, so the file has been
            // handled before its removal is checked.
            awaitPrintingHistory(program, consignmentNo(response.get(1)));
            assertFalse(Files.exists(print));
        }
    }

    @Test
    void consolePrintReportsEveryPrintingOutcome() throws Exception {
        Path watched = StandIns.workingFolder(folder, "ZPL");
        // The settings file ends with the closing bracket of the user array, which the substring
        // drops so that four more users can be appended.
        String users = Files.readString(folder.resolve("user_settings.json"));
        // The added users differ from shop in one way each: intruder has the wrong password, bare
        // has no label printer, lost names an unknown printer and noformat has no label format.
        Files.writeString(folder.resolve("user_settings.json"), users.substring(0, users.length() - 1)
                + ",{\"alias\":\"intruder\",\"userName\":\"shop\",\"domainName\":\"acme\",\"password\":\"guess\",\"labelPrinterAddress\":\"LabelPrinter\"}"
                + ",{\"alias\":\"bare\",\"userName\":\"shop\",\"domainName\":\"acme\",\"password\":\"secret\"}"
                + ",{\"alias\":\"lost\",\"userName\":\"shop\",\"domainName\":\"acme\",\"password\":\"secret\",\"labelPrinterAddress\":\"Nowhere\"}"
                + ",{\"alias\":\"noformat\",\"userName\":\"shop\",\"domainName\":\"acme\",\"password\":\"secret\",\"preferredLabelFormat\":null}]");
        int labels = standIns.jobs("LabelPrinter").size();
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            String consignmentNo = consignmentNo(send(watched, "orders.txt", "5001;0150;Oslo;NO;5003;Bergen;NO;PK:1:10x10x10\n").get(0));
            standIns.awaitJobs("LabelPrinter", labels + 1);
            // shop2 is in domain acme like shop, whose consignments the server shares within a
            // domain, so shop2 can print what shop sent.
            program.type("PRINT " + consignmentNo + " shop2", "Printjob added to queue");
            standIns.awaitJobs("LabelPrinter", labels + 2);
            // A consignment number the server never issued gives a history entry with no
            // documents.
            program.type("PRINT 7099999999 shop", "Printjob added to queue");
            awaitPrintingHistory(program, "consignmentNo='7099999999', userAlias='shop', noOfDocs=0");
            program.type("PRINT " + consignmentNo + " intruder", "Printjob added to queue");
            awaitPrintingHistory(program, "userAlias='intruder', noOfDocs=0");
            program.type("PRINT " + consignmentNo + " bare", "Printjob added to queue");
            awaitPrintingHistory(program, "userAlias='bare', noOfDocs=1");
            program.type("PRINT " + consignmentNo + " lost", "Printjob added to queue");
            awaitPrintingHistory(program, "userAlias='lost', noOfDocs=1");
            // A request that can't be built still ends in the history instead of being lost.
            program.type("PRINT " + consignmentNo + " noformat", "Printjob added to queue");
            awaitPrintingHistory(program, "userAlias='noformat', noOfDocs=0");
            String history = program.type("HISTORY2", "Ready for input");
            // All six outcomes must show up in one HISTORY2 listing.
            assertTrue(history.contains("userAlias='shop2', noOfDocs=1, date") && history.contains("labelStatus=PRINTING_OK"), history);
            assertTrue(history.contains("consignmentNo='7099999999', userAlias='shop', noOfDocs=0, date") && history.contains("labelStatus=NO_DOCUMENTS"), history);
            assertTrue(history.contains("labelStatus=INCORRECT_AUTH"), history);
            assertTrue(history.contains("labelStatus=NO_PRINTER"), history);
            assertTrue(history.contains("labelStatus=PRINTER_NOT_FOUND"), history);
            assertTrue(history.contains("labelStatus=SERVER_ERROR"), history);
        }
    }

    @Test
    void historyCommandsKeepAnsweringWhileJobsAddItems() throws Exception {
        Path watched = StandIns.workingFolder(folder, "ZPL");
        StringBuilder orders = new StringBuilder();
        // Forty orders, 6001 to 6040, one package each, so forty label jobs are expected.
        for (int i = 1; i <= 40; i++) {
            orders.append(6000 + i).append(";0150;Oslo;NO;5003;Bergen;NO;PK:1:10x10x10\n");
        }
        int labels = standIns.jobs("LabelPrinter").size();
        try (ProgramProcess program = ProgramProcess.headless(folder)) {
            // Written directly rather than through send, so the console commands run while the
            // file is being handled.
            Files.writeString(watched.resolve("orders.txt"), orders);
            // Each round keeps the console reading both histories while the jobs add to them.
            for (int round = 0; round < 100 && standIns.jobs("LabelPrinter").size() < labels + 40; round++) {
                // Fifty history commands and STATS go in one write; the wait ends once STATS has
                // printed its line about erroneous files.
                program.type("HISTORY1\nHISTORY2\n".repeat(25) + "STATS", "Erroneous files sent");
            }
            standIns.awaitJobs("LabelPrinter", labels + 40);
            // Any printing history entry for a consignment number starting with 70 will do.
            awaitPrintingHistory(program, "consignmentNo='70");
            program.type("EXIT", "Goodbye");
            // A clean EXIT must end the process with code 0 even after the concurrent history
            // reads.
            assertEquals(0, program.waitForExit());
        }
    }
}
