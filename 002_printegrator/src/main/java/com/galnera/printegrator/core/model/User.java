/*
 * Holds one user's credentials and printing settings: the folder watching and polling options, the
 * label and document printer names, a folder for copies of printed documents, and on/off flags for
 * extra document types. PrintingService reads the printer names and the copy location from a User
 * whenever it prints. Every field is a plain property with a getter and setter, except the
 * extra-document map, which is created once and changed in place.
 */
package com.galnera.printegrator.core.model;

import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.constants.LabelFormat;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class User {

    /**
     * The no-argument constructor delegates with a null alias, so every new instance still gets
     * its own generated id.
     */
    public User() {
        this(null);
    }

    public User(String alias) {
        this.alias = alias;
    }

    /**
     * A random UUID string is assigned when the object is built, so two new users never share an
     * id unless setId overwrites it.
     */
    private String id = UUID.randomUUID().toString();
    private String alias;
    private String userName;
    private String domainName;
    private String password;

    //file and printer stuff
    private boolean enableFileWatcher = true;
    /**
     * Automatic printing and the file watcher both default to on, while multi-user mode defaults
     * to off.
     */
    private boolean enableAutomaticPrinting = true;
    private boolean enableMultiUser;
    private String watchingPath;
    /**
     * With no setter call this stays 0, because no default is given.
     */
    private int pollingIntervalSeconds;
    private String filenameFilter;
    /**
     * New users prefer ZPL labels until another format is set.
     */
    private LabelFormat preferredLabelFormat = LabelFormat.ZPL;
    private String labelPrinterAddress;
    private String documentPrinterAddress;
    private String documentCopyLocation;
    /**
     * Keys are Document.Type constant names, and all nine start as false. Map.ofEntries builds an
     * immutable map, so it is copied into a HashMap to let setOtherDocument change entries and add
     * new ones.
     */
    private final Map<String, Boolean> otherDocuments = new HashMap<>(Map.ofEntries(
            new AbstractMap.SimpleEntry<>(Document.Type.RECEIPT.name(), false),
            new AbstractMap.SimpleEntry<>(Document.Type.PICK_LIST.name(), false),
            new AbstractMap.SimpleEntry<>(Document.Type.ED.name(), false),
            new AbstractMap.SimpleEntry<>(Document.Type.PROFORMA.name(), false),
            new AbstractMap.SimpleEntry<>(Document.Type.DANGEROUS.name(), false),
            new AbstractMap.SimpleEntry<>(Document.Type.GOODS_INVOICE.name(), false),
            new AbstractMap.SimpleEntry<>(Document.Type.COMMERCIAL.name(), false),
            new AbstractMap.SimpleEntry<>(Document.Type.CUSTOMS_INVOICE.name(), false),
            new AbstractMap.SimpleEntry<>(Document.Type.CUSTOM_DOCUMENT.name(), false)
    ));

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

    /**
     * Returns the live map, not a copy, so changes made through it change this user's settings
     * directly.
     */
    public Map<String, Boolean> getOtherDocuments() {
        return otherDocuments;
    }

    /**
     * Overwrites the flag for an existing key, or adds a new entry for any other string; the key
     * is not checked against Document.Type.
     */
    public void setOtherDocument(String document, boolean isEnabled) {
        otherDocuments.put(document, isEnabled);
    }
}
