package com.galnera.printegrator.core;

import com.galnera.printegrator.core.config.SpringConfig;
import com.galnera.printegrator.core.utils.ContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class PrintegratorConsole {

    private static final Logger log = LoggerFactory.getLogger(PrintegratorConsole.class);

    private PrintegratorConsole() {
    }

    /**
     * Starts the Spring context, then blocks on standard input until a line equal to "exit" (any
     * case) is read, and then ends the JVM with status 0. At the end of input it returns instead.
     */
    public static void startHeadless() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringConfig.class);
        // The hook closes the context when the JVM stops, including through the System.exit call
        // below.
        context.registerShutdownHook();
        ContextHolder.setApplicationContext(context);

        log.info("ApportConnect is up and running");

        System.out.println("ApportConnect is up and running.");
        System.out.println("Type 'exit' to stop application from running");

        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(System.in))) {

            boolean quit = false;
            while (!quit) {
                String line = bufferedReader.readLine();
                // At the end of input the method returns, as on a read failure below.
                if (line == null) {
                    return;
                }
                if ("exit".equalsIgnoreCase(line)) {
                    quit = true;
                }
            }

            System.exit(0);
        } catch (IOException e) {
            // On a read failure the method returns without exiting, and the context stays up.
            log.info("An error occurred while reading input");
            log.error(e.getMessage());
        }
    }
}
