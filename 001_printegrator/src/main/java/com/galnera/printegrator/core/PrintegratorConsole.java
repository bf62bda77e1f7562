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

    private PrintegratorConsole() { }

    /**
     * Starts the Spring context and then blocks the calling thread on standard input until someone
     * types exit or the input ends.
     */
    public static void startHeadless() {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringConfig.class);
        context.registerShutdownHook();
        // Published before the input loop starts, because the loop returns only when the input
        // ends or fails.
        ContextHolder.setApplicationContext(context);
        log.info("Galnera ApportConnect is up and running");
        System.out.println("Galnera ApportConnect is up and running.");
        System.out.println("Type 'exit' to stop application from running");
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(System.in))) {
            boolean quit = false;
            // The comparison ignores case, so EXIT or Exit also stops the application. At the end
            // of input the method returns, as on a read failure, and the context stays up.
            while (!quit) {
                String line = bufferedReader.readLine();
                if (line == null)
                    return;
                if ("exit".equalsIgnoreCase(line))
                    quit = true;
            }
            // The shutdown hook registered above closes the Spring context as part of this exit.
            System.exit(0);
        } catch (IOException e) {
            log.info("An error occurred while reading input");
            log.error(e.getMessage());
        }
    }
}
