/*
 * Read-only view of a history entry that exposes the user alias and the consignment number.
 */
package com.galnera.printegrator.core.model;

public interface HistoryItem {

	public String getUserAlias();

	public String getConsignmentNo();

}
