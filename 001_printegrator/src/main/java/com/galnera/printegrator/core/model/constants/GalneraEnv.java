/*
 * Lists the server environments the client can talk to, pairing each base URL with a flag that
 * says whether a user may pick it. getAvailableInstances filters on that flag, and the URL getters
 * build full endpoint addresses by appending fixed paths to the base URL.
 */
package com.galnera.printegrator.core.model.constants;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum GalneraEnv {

	/**
	 * With the current flags, getAvailableInstances returns PRODUCTION and AT, in declaration
	 * order.
	 */
	PRODUCTION("https://service.shipping-host.example",true),
	RC("https://rc.staging-host.example", false),
	AT("https://at.staging-host.example", true),
	ST("https://st.staging-host.example", false),
	LOCAL("http://localhost:8080", false);


	private static final String ENDPOINT_PREFIX = "/integration/api/printr/";
	private static final String CONSIGNMENT_ENDPOINT = "/integration/api/printr/incoming";
	private static final String PRINT_ENDPOINT = "/integration/api/printr/print";
	private static final String LOOKUP_ENDPOINT = "/integration/api/printr/lookup";
	private static final String NEW_VERSION_ENDPOINT = "/integration/api/printr/version/getnew";
	/**
	 * This path is public, unlike the other endpoint paths, so code outside the enum can use it
	 * directly.
	 */
	public static final String SUPPORT_ENDPOINT = "/integration/api/printr/support";

	private final String serverUrl;
	private final boolean visibleForUser;

	GalneraEnv(String serverUrl, boolean visibleForUser) {
		this.serverUrl = serverUrl;
		this.visibleForUser = visibleForUser;
	}

	// region *** Getters ***

	public static List<GalneraEnv> getAvailableInstances() {
		// Builds a new list on each call, keeping only the constants whose visibleForUser flag is
		// true.
		return Stream.of(GalneraEnv.values()).filter(GalneraEnv::isVisibleForUser).collect(Collectors.toList());
	}

	public boolean isVisibleForUser() {
		return visibleForUser;
	}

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

	//endregion
}
