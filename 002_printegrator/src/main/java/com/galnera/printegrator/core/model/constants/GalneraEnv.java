/*
 * Lists the server environments the client can talk to, each with a base URL and a flag that
 * controls whether users can pick it. Each endpoint getter builds its address by joining the base
 * URL with a shared path prefix and a fixed suffix.
 */
package com.galnera.printegrator.core.model.constants;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Only PRODUCTION and AT are marked visible, so those two are the only ones getAvailableInstances
 * returns.
 */
public enum GalneraEnv {
    PRODUCTION("https://prod.example", true),
    RC("https://rc-api.example", false),
    AT("https://at-api.example", true),
    ST("https://st-api.example", false),
    LOCAL("http://localhost:8080", false);

    private static final String ENDPOINT_PREFIX = "/integration/api/printr/";
    private static final String CONSIGNMENT_ENDPOINT = ENDPOINT_PREFIX + "incoming";
    private static final String PRINT_ENDPOINT = ENDPOINT_PREFIX + "print";
    private static final String LOOKUP_ENDPOINT = ENDPOINT_PREFIX + "lookup";
    private static final String NEW_VERSION_ENDPOINT = ENDPOINT_PREFIX + "version/getnew";
    /**
     * This is the only endpoint path that is public, so code outside the enum can use the bare
     * path without a server URL.
     */
    public static final String SUPPORT_ENDPOINT = ENDPOINT_PREFIX + "support";

    private final String serverUrl;
    private final boolean visibleForUser;

    GalneraEnv(String serverUrl, boolean visibleForUser) {
        this.serverUrl = serverUrl;
        this.visibleForUser = visibleForUser;
    }

    /**
     * Keeps declaration order, so the result lists PRODUCTION and then AT.
     */
    public static List<GalneraEnv> getAvailableInstances() {
        return Stream.of(GalneraEnv.values())
                .filter(GalneraEnv::isVisibleForUser)
                .collect(Collectors.toList());
    }

    public boolean isVisibleForUser() {
        return visibleForUser;
    }

    /**
     * For LOCAL, this gives the localhost base followed by "/integration/api/printr/incoming".
     */
    public String getConsignmentUrl() {
        return serverUrl + CONSIGNMENT_ENDPOINT;
    }

    public String getPrintingUrl() {
        return serverUrl + PRINT_ENDPOINT;
    }

    public String getLookupUrl() {
        return serverUrl + LOOKUP_ENDPOINT;
    }

    public String getNewVersionUrl() {
        return serverUrl + NEW_VERSION_ENDPOINT;
    }

    public String getSupportUrl() {
        return serverUrl + SUPPORT_ENDPOINT;
    }

}
