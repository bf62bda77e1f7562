/*
 * Per-consignment result of a submission, which Jackson fills in through the setters. It carries
 * identifiers, flags for whether the consignment was created, updated or closed, the package ids
 * added and removed, validation errors, and an error label. Unknown JSON properties are ignored,
 * so extra server fields do not break parsing. Missing boolean fields default to false and missing
 * list or map fields stay null, so callers must null-check them before iterating.
 */
package com.galnera.printegrator.core.model.communication.consignment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galnera.printegrator.core.model.communication.Document;

import java.util.List;
import java.util.Map;
import java.util.Properties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsignmentResponse {

	private String consignmentId;
	private String consignmentNo;
	private String orderNo;
	private String alternativeUser;
	/**
	 * Each flag is set on its own from the JSON, so more than one of created, updated and closed
	 * may be true at the same time.
	 */
	private boolean consignmentCreated;
	private boolean consignmentUpdated;
	private boolean consignmentClosed;
	private List<String> addedPackageIds;
	private List<String> removedPackageIds;
	/**
	 * Each entry is a Properties object of key-value pairs that describes one validation error. It
	 * is null, not empty, when the JSON has no such field.
	 */
	private List<Properties> validationErrors;

	/**
	 * Documents keyed by a string name. It is null when the response carries no error label.
	 */
	private Map<String, Document> errorLabel;

	public String getConsignmentId() {
		return consignmentId;
	}

	public void setConsignmentId(String consignmentId) {
		this.consignmentId = consignmentId;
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

	public String getAlternativeUser() {
		return alternativeUser;
	}

	public void setAlternativeUser(String alternativeUser) {
		this.alternativeUser = alternativeUser;
	}

	public boolean isConsignmentCreated() {
		return consignmentCreated;
	}

	public void setConsignmentCreated(boolean consignmentCreated) {
		this.consignmentCreated = consignmentCreated;
	}

	public boolean isConsignmentUpdated() {
		return consignmentUpdated;
	}

	public void setConsignmentUpdated(boolean consignmentUpdated) {
		this.consignmentUpdated = consignmentUpdated;
	}

	public boolean isConsignmentClosed() {
		return consignmentClosed;
	}

	public void setConsignmentClosed(boolean consignmentClosed) {
		this.consignmentClosed = consignmentClosed;
	}

	public List<String> getAddedPackageIds() {
		return addedPackageIds;
	}

	public void setAddedPackageIds(List<String> addedPackageIds) {
		this.addedPackageIds = addedPackageIds;
	}

	public List<String> getRemovedPackageIds() {
		return removedPackageIds;
	}

	public void setRemovedPackageIds(List<String> removedPackageIds) {
		this.removedPackageIds = removedPackageIds;
	}

	public List<Properties> getValidationErrors() {
		return validationErrors;
	}

	public void setValidationErrors(List<Properties> validationErrors) {
		this.validationErrors = validationErrors;
	}

	public Map<String, Document> getErrorLabel() {
		return errorLabel;
	}

	public void setErrorLabel(Map<String, Document> errorLabel) {
		this.errorLabel = errorLabel;
	}
}
