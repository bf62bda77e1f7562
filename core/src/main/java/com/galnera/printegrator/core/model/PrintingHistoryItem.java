/*
 * Records one printing attempt for a consignment: who triggered it, how many documents it covered,
 * when it happened, and separate outcomes for the label and for the documents. The two outcomes
 * are JavaFX object properties, so a UI can bind to them. statusExtractor lets an observable list
 * report an item as changed when either outcome is set, not only when items are added or removed.
 * The plain fields send no change notification.
 */
package com.galnera.printegrator.core.model;

import java.util.Date;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.util.Callback;

public class PrintingHistoryItem implements HistoryItem {

	private String consignmentNo;
	private String userAlias;
	private int noOfDocs;
	private Date date;
	/**
	 * Starts at UNKNOWN rather than null, so getLabelStatus and toString have a value before any
	 * result is recorded.
	 */
	private final ObjectProperty<PrintingStatus> labelStatus = new SimpleObjectProperty<>(
			PrintingStatus.UNKNOWN);
	private final ObjectProperty<PrintingStatus> docStatus = new SimpleObjectProperty<>(
			PrintingStatus.UNKNOWN);

	/**
	 * Timestamps the item when it is created. setDate can replace that time later.
	 */
	public PrintingHistoryItem() {
		this.date = new Date();
	}

	@Override
	public String getConsignmentNo() {
		return consignmentNo;
	}

	public void setConsignmentNo(String consignmentNo) {
		this.consignmentNo = consignmentNo;
	}

	@Override
	public String getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(String userAlias) {
		this.userAlias = userAlias;
	}

	public int getNoOfDocs() {
		return noOfDocs;
	}

	public void setNoOfDocs(int noOfDocs) {
		this.noOfDocs = noOfDocs;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public PrintingStatus getLabelStatus() {
		return labelStatus.get();
	}

	public ObjectProperty<PrintingStatus> labelStatusProperty() {
		return labelStatus;
	}

	public void setLabelStatus(PrintingStatus labelStatus) {
		this.labelStatus.set(labelStatus);
	}

	public PrintingStatus getDocStatus() {
		return docStatus.get();
	}

	public ObjectProperty<PrintingStatus> docStatusProperty() {
		return docStatus;
	}

	public void setDocStatus(PrintingStatus docStatus) {
		this.docStatus.set(docStatus);
	}

	/**
	 * Pass this to FXCollections.observableArrayList(extractor) so that list listeners receive an
	 * update event when labelStatus or docStatus changes on any item in the list.
	 */
	public static Callback<PrintingHistoryItem, Observable[]> statusExtractor() {
		return (PrintingHistoryItem item) -> {
			return new Observable[]{item.labelStatusProperty(), item.docStatusProperty()};
		};
	}


	@Override
	public String toString() {
		return "PrintingHistoryItem{"
				+ "consignmentNo='" + consignmentNo + '\''
				+ ", userAlias='" + userAlias + '\''
				+ ", noOfDocs=" + noOfDocs
				+ ", date=" + date
				+ ", labelStatus=" + labelStatus.getValue()
				+ ", docStatus=" + docStatus.getValue()
				+ '}';
	}
}
