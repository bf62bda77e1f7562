package com.galnera.printegrator.core;

import com.galnera.printegrator.core.config.SpringConfig;
import com.galnera.printegrator.core.console.ConsoleCommandHandler;
import com.galnera.printegrator.core.utils.ContextHolder;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public class PrintegratorConsole {

    public static void startHeadless(String[] mainArgs){
        // Builds the Spring context and publishes it through ContextHolder before any bean lookup,
        // so beans that resolve the context through ContextHolder can find it.
        final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(SpringConfig.class);
        context.registerShutdownHook();
        ContextHolder.setApplicationContext(context);
        ConsoleCommandHandler consoleCommandHandler = ContextHolder.getBean(ConsoleCommandHandler.class);
        // Blocks this thread reading stdin until EXIT ends the JVM, a read fails or stdin ends.
        consoleCommandHandler.startListening();
    }
}
