package com.galnera.printegrator.core.utils;

import javafx.application.HostServices;

import org.springframework.context.ApplicationContext;

/**
 * Static access to the running Spring context and, in the GUI, the JavaFX host services, for code
 * that is not created by Spring.
 */
public class ContextHolder {

    private static ApplicationContext applicationContext;
    private static HostServices hostServices;

    private ContextHolder() {
    }

    public static void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    public static <T> T getBean(Class<T> beanClass) {
        return applicationContext.getBean(beanClass);
    }

    public static void setHostServices(HostServices services) {
        hostServices = services;
    }

    public static HostServices getHostServices() {
        return hostServices;
    }
}
