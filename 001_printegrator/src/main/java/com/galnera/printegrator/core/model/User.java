/*
 * Holds one user's profile: an id, alias, login name, domain and password, switches for file
 * watching, automatic printing and multi-user mode, the folder to watch with its polling interval
 * and filename filter, the preferred label format, printer addresses and a copy location for
 * documents. Every new instance gets a fresh random id, which setId can overwrite. Both
 * constructors end in the one-argument form, so the no-argument constructor leaves the alias null.
 */
package com.galnera.printegrator.core.model;

import com.galnera.printegrator.core.model.constants.LabelFormat;

import java.util.UUID;

public class User {

	public User() {
		// Delegates with a null alias, so the other fields keep their declared defaults.
		this(null);
	}

	public User(String alias) {
		this.alias = alias;
	}

	/**
	 * Instance field initializers run before the constructor body, even though they appear below
	 * the constructors here, so the id already exists when the alias is assigned; each
	 * construction draws a new random UUID.
	 */
	private String id = UUID.randomUUID().toString();
	private String alias;
	private String userName;
	private String domainName;
	private String password;
	/**
	 * File watching and automatic printing start enabled, while multi-user mode starts disabled
	 * because a boolean field defaults to false.
	 */
	private boolean enableFileWatcher = true;
	private boolean enableAutomaticPrinting = true;
	private boolean enableMultiUser;
	private String watchingPath;
	/**
	 * Defaults to 0 until it is set; nothing in this class checks the range.
	 */
	private int pollingIntervalSeconds;
	private String filenameFilter;
	/**
	 * A new user prefers ZPL until another format is chosen.
	 */
	private LabelFormat preferredLabelFormat = LabelFormat.ZPL;
	private String labelPrinterAddress;
	private String documentPrinterAddress;
	private String documentCopyLocation;

	// region *** Getters/Setters ***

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

	//endregion
}
