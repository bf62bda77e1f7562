/*
 * Carries the inputs of a print call on top of the shared Request fields: a list of consignment
 * numbers, a map from string keys to string lists, an int type and a format string. The setters
 * keep the given references as they are, with no copy or check.
 */
package com.galnera.printegrator.core.model.communication.print;

import com.galnera.printegrator.core.model.communication.Request;

import java.util.List;
import java.util.Map;

public class PrintRequest extends Request {

    private List<String> consignmentNos;
    private Map<String, List<String>> consignmentMap;
    /**
     * No range is checked here, and a request whose type is never set carries 0.
     */
    private int type;
    private String format;

    public List<String> getConsignmentNos() {
        return consignmentNos;
    }

    public void setConsignmentNos(List<String> consignmentNos) {
        this.consignmentNos = consignmentNos;
    }

    public Map<String, List<String>> getConsignmentMap() {
        return consignmentMap;
    }

    public void setConsignmentMap(Map<String, List<String>> consignmentMap) {
        this.consignmentMap = consignmentMap;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

}
