package com.galnera.printegrator.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the program's Main in its own JVM with a given working folder, types lines into its
 * console and collects what it prints.
 */
public class ProgramProcess implements AutoCloseable {

    private static final long TIMEOUT_MILLIS = 30_000;

    private final Process process;
    private final Writer input;
    private final StringBuffer output = new StringBuffer();

    public ProgramProcess(Path workingFolder, String... args) throws IOException {
        this(workingFolder, Main.class, args);
    }

    /** Runs another main class of the class path, such as a test's driver of the GUI. */
    public ProgramProcess(Path workingFolder, Class<?> mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass.getName());
        command.addAll(List.of(args));
        process = new ProcessBuilder(command).directory(workingFolder.toFile()).redirectErrorStream(true).start();
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> copyOutput(process.getInputStream()));
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts headless and waits for the first prompt. */
    public static ProgramProcess headless(Path workingFolder) throws Exception {
        ProgramProcess program = new ProgramProcess(workingFolder, "-headless");
        program.await("Ready for input");
        return program;
    }

    private void copyOutput(InputStream stream) {
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = stream.read(buffer)) > 0; ) {
                output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the process ended
        }
    }

    /** Types one line, as a person would, and waits until the program printed expected after it. */
    public String type(String line, String expected) throws Exception {
        int from = output.length();
        input.write(line + "\n");
        input.flush();
        return await(expected, from);
    }

    /** Ends the program's standard input, as for a program started in the background. */
    public void closeInput() throws IOException {
        input.close();
    }

    public String await(String expected) throws Exception {
        return await(expected, 0);
    }

    private String await(String expected, int from) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (output.indexOf(expected, from) < 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Program did not print '" + expected + "'. It printed:\n" + output);
            }
            Thread.sleep(50);
        }
        return output.substring(from);
    }

    public String output() {
        return output.toString();
    }

    public long pid() {
        return process.pid();
    }

    public int waitForExit() throws InterruptedException {
        if (!process.waitFor(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("Program did not end. It printed:\n" + output);
        }
        return process.exitValue();
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
