/*
 * Holds one user's profile: identity and credentials, which features are switched on (file
 * watcher, automatic printing, multi-user), how a folder is watched, and where labels and
 * documents are sent. It is a mutable bean with a no-argument constructor and a getter and setter
 * per field, so it can be filled in one field at a time. Defaults come from the field
 * initializers: a fresh random id, a three-second polling interval and ZPL labels. Every other
 * field starts null or false.
 */
package com.galnera.printegrator.core.model;

import com.galnera.printegrator.core.model.constants.LabelFormat;

import java.util.UUID;

public class User {

	/**
	 * Creates a user with no alias. The id and the other defaults still come from the field
	 * initializers.
	 */
	public User() { this(null); }

	public User(String alias) {
		this.alias = alias;
	}

	/**
	 * A new random UUID string for every instance, so two users created with the same alias still
	 * get different ids. setId overwrites it with any value, including null.
	 */
	private String id = UUID.randomUUID().toString();

	private String alias;

	private String userName;
	private String domainName;
	private String password;

	private boolean enableFileWatcher;
	private boolean enableAutomaticPrinting;
	private boolean enableMultiUser;

	private String watchingPath;
	/**
	 * Used until setPollingIntervalSeconds is called. The setter does no range check, so zero or
	 * negative values are stored as given.
	 */
	private int pollingIntervalSeconds = 3;
	private String filenameFilter;

	/**
	 * Defaults to ZPL. The setter does not reject null, so a caller may still clear it.
	 */
	private LabelFormat preferredLabelFormat = LabelFormat.ZPL;
	private String labelPrinterAddress;
	private String documentPrinterAddress;

	private String documentCopyLocation;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isEnableFileWatcher() {
		return enableFileWatcher;
	}

	public void setEnableFileWatcher(boolean enableFileWatcher) {
		this.enableFileWatcher = enableFileWatcher;
	}

	public boolean isEnableAutomaticPrinting() {
		return enableAutomaticPrinting;
	}

	public void setEnableAutomaticPrinting(boolean enableAutomaticPrinting) {
		this.enableAutomaticPrinting = enableAutomaticPrinting;
	}

	public boolean isEnableMultiUser() {
		return enableMultiUser;
	}

	public void setEnableMultiUser(boolean enableMultiUser) {
		this.enableMultiUser = enableMultiUser;
	}

	public String getWatchingPath() {
		return watchingPath;
	}

	public void setWatchingPath(String watchingPath) {
		this.watchingPath = watchingPath;
	}

	public int getPollingIntervalSeconds() {
		return pollingIntervalSeconds;
	}

	public void setPollingIntervalSeconds(int pollingIntervalSeconds) {
		this.pollingIntervalSeconds = pollingIntervalSeconds;
	}

	public String getFilenameFilter() {
		return filenameFilter;
	}

	public void setFilenameFilter(String filenameFilter) {
		this.filenameFilter = filenameFilter;
	}

	public LabelFormat getPreferredLabelFormat() {
		return preferredLabelFormat;
	}

	public void setPreferredLabelFormat(LabelFormat preferredLabelFormat) {
		this.preferredLabelFormat = preferredLabelFormat;
	}

	public String getLabelPrinterAddress() {
		return labelPrinterAddress;
	}

	public void setLabelPrinterAddress(String labelPrinterAddress) {
		this.labelPrinterAddress = labelPrinterAddress;
	}

	public String getDocumentPrinterAddress() {
		return documentPrinterAddress;
	}

	public void setDocumentPrinterAddress(String documentPrinterAddress) {
		this.documentPrinterAddress = documentPrinterAddress;
	}

	public String getDocumentCopyLocation() {
		return documentCopyLocation;
	}

	public void setDocumentCopyLocation(String documentCopyLocation) {
		this.documentCopyLocation = documentCopyLocation;
	}
}
