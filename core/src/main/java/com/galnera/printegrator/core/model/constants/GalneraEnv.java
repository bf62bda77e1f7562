/*
 * Lists the server environments, each with a base URL and a flag for whether users may pick it.
 * Every endpoint URL is built by appending a fixed path constant to the chosen environment's base
 * URL. getAvailableInstances narrows the list to the flagged environments.
 */
package com.galnera.printegrator.core.model.constants;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum GalneraEnv {

    PRODUCTION("https://service.example", true),
    RC("https://rc.stagehost.example", false),
    AT("https://at.stagehost.example", true),
    ST("https://st.stagehost.example", false),
    LOCAL("http://localhost:8080", false);

    /**
     * Each path starts with a slash and no base URL ends with one, so plain concatenation yields
     * exactly one separator.
     */
    public static final String CONSIGNMENT_EP = "/integration/api/printr/incoming";
    public static final String PRINT_EP = "/integration/api/printr/print";
    public static final String LOOKUP_EP = "/integration/api/printr/lookup";
    public static final String NEWVER_EP = "/integration/api/printr/version/getnew";
    public static final String SUPPORT_EP = "/integration/api/printr/support";

    /**
     * Set only by the constructor and never changed afterwards.
     */
    private String serverUrl;
    private boolean visibleForUser;

    private GalneraEnv(String serverUrl, boolean visibleForUser) {
        this.serverUrl = serverUrl;
        this.visibleForUser = visibleForUser;
    }

    /**
     * Keeps the declaration order from values(), so with the current flags it returns PRODUCTION
     * then AT.
     */
    public static List<GalneraEnv> getAvailableInstances() {
        return Stream.of(values()).filter(GalneraEnv::isVisibleForUser).collect(Collectors.toList());
    }

    /**
     * Whether or not this environment is offered to the user.
     */
    public boolean isVisibleForUser() {
        return visibleForUser;
    }

    public String getConsignmentUrl() {
        return serverUrl + CONSIGNMENT_EP;
    }

    public String getPrintingUrl() {
        return serverUrl + PRINT_EP;
    }

    public String getLookupUrl() {
        return serverUrl + LOOKUP_EP;
    }

    public String getNewVersionUrl() {
        return serverUrl + NEWVER_EP;
    }

    public String getSupportUrl() {
        return serverUrl + SUPPORT_EP;
    }

}
