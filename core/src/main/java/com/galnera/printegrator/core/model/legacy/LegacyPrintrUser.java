/*
 * Mirrors one user entry of the legacy settings and copies it onto a User through applyOn, while
 * the reverse direction, populateFrom, does nothing. Printers sit in a map keyed by type, and only
 * the "label" and "other" keys are read; they become the label and document printer addresses. The
 * stored label format string is turned into a LabelFormat, with ZPL as the fallback.
 */
package com.galnera.printegrator.core.model.legacy;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.constants.LabelFormat;
import com.galnera.printegrator.core.utils.InputData;

import java.util.HashMap;
import java.util.Map;

public class LegacyPrintrUser implements InputData<User> {

    private String alias;
    private String userName;
    private String groupName;
    private String password;
    /**
     * "label" is the label printer, "other" is the document printer
     */
    private Map<String, LegacyPrintrPrinter> printers; // <"printer type", printer>
    private String watchingPath;
    private String labelFormat;
    private boolean automaticPrint;
    private boolean multiUser;
    /**
     * applyOn never copies this value, so it has no effect on the resulting User.
     */
    private int docType;

    /**
     * Starting with an empty map keeps the lookups in applyOn from hitting null, unless
     * setPrinters is later given null.
     */
    public LegacyPrintrUser() {
        this.printers = new HashMap<>();
    }

    /**
     * Writes the legacy fields onto the given User and maps groupName to the domain name. A
     * printer address is written only when its map entry exists, so a missing entry leaves
     * whatever address the User already had.
     */
    @Override
    public void applyOn(User obj) {
        obj.setAlias(this.alias);
        obj.setUserName(this.userName);
        obj.setDomainName(this.groupName);
        obj.setPassword(this.password);

        if(printers.get("label") != null) {
            obj.setLabelPrinterAddress(printers.get("label").getName());
        }

        if(printers.get("other") != null) {
            obj.setDocumentPrinterAddress(printers.get("other").getName());
        }

        obj.setWatchingPath(this.watchingPath);
        obj.setPreferredLabelFormat(this.findLabelFormat());
        obj.setEnableAutomaticPrinting(this.automaticPrint);
        obj.setEnableMultiUser(this.multiUser);
    }

    /**
     * valueOf needs the exact constant name: "PDF" gives PDF, while "pdf", a blank string or null
     * throws and falls back to ZPL.
     */
    public LabelFormat findLabelFormat() {
        try {
            return LabelFormat.valueOf(labelFormat);
        } catch(Exception e) {
            return LabelFormat.ZPL;
        }
    }

    @Override
    public void populateFrom(User obj) { // Not used for legacy format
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

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Map<String, LegacyPrintrPrinter> getPrinters() {
        return printers;
    }

    public void setPrinters(Map<String, LegacyPrintrPrinter> printers) {
        this.printers = printers;
    }

    public String getWatchingPath() {
        return watchingPath;
    }

    public void setWatchingPath(String watchingPath) {
        this.watchingPath = watchingPath;
    }

    public String getLabelFormat() {
        return labelFormat;
    }

    public void setLabelFormat(String labelFormat) {
        this.labelFormat = labelFormat;
    }

    public boolean isAutomaticPrint() {
        return automaticPrint;
    }

    public void setAutomaticPrint(boolean automaticPrint) {
        this.automaticPrint = automaticPrint;
    }

    public boolean isMultiUser() {
        return multiUser;
    }

    public void setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
    }

    public int getDocType() {
        return docType;
    }

    public void setDocType(int docType) {
        this.docType = docType;
    }


}
