package com.galnera.printegrator.launcher;

import com.galnera.printegrator.stubs.IntegrationServerStub;
import com.galnera.printegrator.stubs.PrinterStub;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The integration server stand-in on localhost:8080 and the printer stand-in behind the CUPS
 * queues LabelPrinter and DocumentPrinter (made by stubs/setup-printers.sh), started in the test's
 * JVM. The server knows the accounts shop/acme/secret and shop2/acme/secret2.
 */
final class StandIns {

    static final String USERS = "[{\"alias\":\"shop\",\"userName\":\"shop\",\"domainName\":\"acme\",\"password\":\"secret\","
            + "\"enableFileWatcher\":true,\"watchingPath\":\"%s\",\"pollingIntervalSeconds\":1,\"enableAutomaticPrinting\":true,"
            + "\"enableMultiUser\":true,\"preferredLabelFormat\":\"%s\",\"labelPrinterAddress\":\"LabelPrinter\","
            + "\"documentPrinterAddress\":\"DocumentPrinter\",\"documentCopyLocation\":\"%s\"},"
            + "{\"alias\":\"shop2\",\"userName\":\"shop2\",\"domainName\":\"acme\",\"password\":\"secret2\",\"preferredLabelFormat\":\"ZPL\","
            + "\"labelPrinterAddress\":\"LabelPrinter\",\"documentPrinterAddress\":\"DocumentPrinter\"}]";

    final Path printed;
    final Path support;

    private StandIns(Path folder) throws IOException {
        printed = folder.resolve("printed");
        support = folder.resolve("support");
        new IntegrationServerStub(List.of("shop:acme:secret", "shop2:acme:secret2"), support).start(8080);
        PrinterStub.start(printed, 9100, "LabelPrinter");
        PrinterStub.start(printed, 9101, "DocumentPrinter");
    }

    static StandIns start(Path folder) throws IOException {
        return new StandIns(folder);
    }

    /**
     * A working folder for the program: LOCAL selected, user shop watching folder/watched (labels
     * in labelFormat, automatic printing, copies into folder/copies) and user shop2.
     */
    static Path workingFolder(Path folder, String labelFormat) throws IOException {
        Path watched = Files.createDirectories(folder.resolve("watched"));
        Path copies = Files.createDirectories(folder.resolve("copies"));
        Files.writeString(folder.resolve("program_settings.json"), "{\"environment\":\"LOCAL\"}");
        Files.writeString(folder.resolve("user_settings.json"), String.format(USERS, watched, labelFormat, copies));
        return watched;
    }

    /** The jobs that reached the queue so far, oldest first. */
    List<Path> jobs(String queue) throws IOException {
        if (!Files.isDirectory(printed)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(printed)) {
            return files.filter(file -> file.getFileName().toString().startsWith(queue + "-")).sorted(Comparator.comparingInt(StandIns::number)).collect(Collectors.toList());
        }
    }

    /** The job number in a name such as LabelPrinter-12.prn. */
    private static int number(Path job) {
        String name = job.getFileName().toString();
        return Integer.parseInt(name.substring(name.lastIndexOf('-') + 1, name.length() - ".prn".length()));
    }

    /** Waits until the queue got count jobs in all and returns them. */
    List<Path> awaitJobs(String queue, int count) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (jobs(queue).size() < count) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(queue + " got " + jobs(queue).size() + " jobs, not " + count);
            }
            Thread.sleep(100);
        }
        return jobs(queue);
    }
}
