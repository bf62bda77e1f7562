/*
 * Records one integration of a file: its name and path, the user alias, order and consignment
 * numbers, creation time, whether the file was saved, package ids added and removed, whether the
 * consignment was closed, and validation messages. Only the status is held in a JavaFX
 * ObjectProperty; every other field is a plain value, so listeners can observe status changes and
 * nothing else. statusExtractor exposes that property, so a JavaFX observable list built with it
 * can report an item as updated whenever setStatus is called with a different value.
 */
package com.galnera.printegrator.core.model;

import java.util.Date;
import java.util.List;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.util.Callback;

public class IntegrationHistoryItem implements HistoryItem {

	private String fileName;
	private String filePath;
	private String userAlias;
	private String orderNo;
	private String consignmentNo;
	private Date date;
	/**
	 * Starts false until setFileSaved(true) is called; nothing in this class sets it.
	 */
	private boolean fileSaved;
	/**
	 * Starts as UNKNOWN, so getStatus returns a non-null value until a caller explicitly sets
	 * null.
	 */
	private final ObjectProperty<IntegrationStatus> status = new SimpleObjectProperty<>(IntegrationStatus.UNKNOWN);
	/**
	 * Setters for the three lists store the caller's list reference as given, not a copy.
	 */
	private List<String> addedPackageIds;
	private List<String> removedPackageIds;
	private boolean consignmentClosed;
	private List<String> validationErrorMessages;

	public IntegrationHistoryItem() {
		// Stamps the item with its creation time; setDate can replace it afterwards.
		this.date = new Date();
	}

	// region *** Getters/Setters ***

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	@Override
	public String getConsignmentNo() {
		return consignmentNo;
	}

	public void setConsignmentNo(String consignmentNo) {
		this.consignmentNo = consignmentNo;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isFileSaved() {
		return fileSaved;
	}

	public void setFileSaved(boolean fileSaved) {
		this.fileSaved = fileSaved;
	}

	public IntegrationStatus getStatus() {
		return status.get();
	}

	/**
	 * Binding or listening to this property is how observers learn about status changes, because
	 * the other fields fire no events.
	 */
	public ObjectProperty<IntegrationStatus> statusProperty() {
		return status;
	}

	public void setStatus(IntegrationStatus status) {
		this.status.set(status);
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

	public boolean isConsignmentClosed() {
		return consignmentClosed;
	}

	public void setConsignmentClosed(boolean consignmentClosed) {
		this.consignmentClosed = consignmentClosed;
	}

	public List<String> getValidationErrorMessages() {
		return validationErrorMessages;
	}

	public void setValidationErrorMessages(List<String> validationErrorMessages) {
		this.validationErrorMessages = validationErrorMessages;
	}

	//endregion

	public static Callback<IntegrationHistoryItem, Observable[]> statusExtractor() {
		// Returns a callback that maps an item to its status property only, so a change to
		// fileSaved or to any other field does not trigger a list update.
		return item -> new Observable[]{item.statusProperty()};
	}

	@Override
	public String toString() {
		// Includes the status value but leaves out the file path and the fileSaved flag.
		return "IntegrationHistoryItem{" +
				"fileName='" + fileName + '\'' +
				", userAlias='" + userAlias + '\'' +
				", orderNo='" + orderNo + '\'' +
				", consignmentNo='" + consignmentNo + '\'' +
				", date=" + date +
				", status=" + status.getValue() +
				", addedPackageIds=" + addedPackageIds +
				", removedPackageIds=" + removedPackageIds +
				", consignmentClosed=" + consignmentClosed +
				", validationErrorMessages=" + validationErrorMessages +
				'}';
	}
}
