package com.galnera.printegrator.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the printers at the far end of the CUPS queues that stubs/setup-printers.sh makes:
 * a raw (port 9100 style) listener that writes each job it receives, byte for byte, to a file
 * named queue-number.prn in a folder. Not a printer: nothing is rendered.
 *
 * Start: java -cp stubs/target/stubs.jar com.galnera.printegrator.stubs.PrinterStub [folder]
 * It listens on 127.0.0.1:9100 (LabelPrinter) and 127.0.0.1:9101 (DocumentPrinter).
 */
public class PrinterStub {

    private static final AtomicInteger jobs = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 0 ? args[0] : "printed");
        start(folder, 9100, "LabelPrinter");
        start(folder, 9101, "DocumentPrinter");
        System.out.println("Printer stand-in writing jobs of ports 9100 and 9101 to " + folder.toAbsolutePath());
    }

    public static ServerSocket start(Path folder, int port, String queue) throws IOException {
        Files.createDirectories(folder);
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    byte[] job = in.readAllBytes();
                    Path file = folder.resolve(queue + "-" + jobs.incrementAndGet() + ".prn");
                    Files.write(file, job);
                } catch (IOException e) {
                    // closed, or a client that went away: wait for the next job
                }
            }
        }, "printer-" + queue);
        acceptor.start();
        return server;
    }
}
