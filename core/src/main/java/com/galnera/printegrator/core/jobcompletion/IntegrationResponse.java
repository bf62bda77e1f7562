/*
 * Turns one ConsignmentResponse into a flat result whose package and validation-error lists are
 * never null. It also provides the checks used to choose print jobs. isValid needs no validation
 * errors and a non-blank consignment number. isContinuousLabellingResult needs added or removed
 * packages or a closed consignment. hasErrorLabel needs both a ZPL and a PDF error label. build
 * does not set the user or file name, so the caller must set them.
 */
package com.galnera.printegrator.core.jobcompletion;

import com.galnera.printegrator.core.model.User;
import com.galnera.printegrator.core.model.communication.Document;
import com.galnera.printegrator.core.model.communication.consignment.ConsignmentResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Response model for a file job.
 * In essence; the outcome of a single consignment response of the file that was exported
 *
 */
public class IntegrationResponse {

    private User user;
    private String fileName;
    private String consignmentNo;
    private String orderNo;
    /**
     * The list fields are final and only grow through the add methods; their getters return the
     * live lists.
     */
    private final List<String> addedPackages = new ArrayList<>();
    private final List<String> removedPackages = new ArrayList<>();
    private boolean consignmentClosed;
    private Document zplErrorLabel;
    private Document pdfErrorLabel;
    private final List<String> validationErrors = new ArrayList<>();

    /**
     * Error labels are looked up under the keys "zpl" and "pdf"; a missing key leaves that label
     * null.
     */
    public static IntegrationResponse build(ConsignmentResponse response) {
        IntegrationResponse ir = new IntegrationResponse();
        ir.setConsignmentNo(response.getConsignmentNo());
        ir.setOrderNo(response.getOrderNo());
        ir.addAddedPackages(response.getAddedPackageIds());
        ir.addRemovedPackages(response.getRemovedPackageIds());
        ir.setConsignmentClosed(response.isConsignmentClosed());

        if (response.getErrorLabel() != null) {
            ir.setZplErrorLabel(response.getErrorLabel().get("zpl"));
            ir.setPdfErrorLabel(response.getErrorLabel().get("pdf"));
        }

        List<String> validationErrors = convertValidationErrors(response.getValidationErrors());
        ir.addValidationErrors(validationErrors);
        return ir;
    }

    /**
     * Each Properties entry contributes its "msg" value. Example: one entry with msg "x" and one
     * empty entry give ["x", null], and that still makes isValid false.
     */
    private static List<String> convertValidationErrors(List<Properties> validationErrors) {
        if (validationErrors != null) {
            return validationErrors.stream()
                    .map(prop -> prop.getProperty("msg"))
                    .collect(Collectors.toList());
        }

        // A null input gives an empty list, which adds no errors.
        return new ArrayList<>();
    }

    public boolean isContinuousLabellingResult() {
        // Example: no added or removed packages and an open consignment give false, so the summary
        // treats the result as a normal print.
        return !addedPackages.isEmpty() || !removedPackages.isEmpty() || consignmentClosed;
    }

    public boolean isValid() {
        // Example: no validation errors but a consignment number of " " is still invalid.
        return validationErrors.isEmpty() && StringUtils.isNotBlank(consignmentNo);
    }

    public boolean hasErrorLabel() {
        // A response with only a ZPL error label gives false, so no error-label print job is made
        // for it.
        return zplErrorLabel != null && pdfErrorLabel != null;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getConsignmentNo() {
        return consignmentNo;
    }

    public void setConsignmentNo(String consignmentNo) {
        this.consignmentNo = consignmentNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public List<String> getAddedPackages() {
        return addedPackages;
    }

    /**
     * A null argument is ignored; duplicates are kept.
     */
    public void addAddedPackages(List<String> addedPackages) {
        if (addedPackages != null) {
            this.addedPackages.addAll(addedPackages);
        }
    }

    public List<String> getRemovedPackages() {
        return removedPackages;
    }

    public void addRemovedPackages(List<String> removedPackages) {
        if (removedPackages != null) {
            this.removedPackages.addAll(removedPackages);
        }
    }

    public boolean isConsignmentClosed() {
        return consignmentClosed;
    }

    public void setConsignmentClosed(boolean consignmentClosed) {
        this.consignmentClosed = consignmentClosed;
    }

    public void setZplErrorLabel(Document zplErrorLabel) {
        this.zplErrorLabel = zplErrorLabel;
    }

    /**
     * Any format other than "zpl", in any case and including null, returns the PDF label.
     */
    public Document getErrorLabel(String format) {
        if ("zpl".equalsIgnoreCase(format)) {
            return zplErrorLabel;
        } else {
            return pdfErrorLabel;
        }
    }

    public void setPdfErrorLabel(Document pdfErrorLabel) {
        this.pdfErrorLabel = pdfErrorLabel;
    }

    public List<String> getValidationErrors() {
        return validationErrors;
    }

    public void addValidationErrors(List<String> validationErrors) {
        if (validationErrors != null) {
            this.validationErrors.addAll(validationErrors);
        }
    }
}
