/*
 * Request payload that identifies a consignment by its consignment number, its order number, or
 * both. It adds these to whatever the Request base type carries.
 */
package com.galnera.printegrator.core.model.communication.consignment;

import com.galnera.printegrator.core.model.communication.Request;

public class ConsignmentLookupRequest extends Request {

	private String consignmentNo;
	private String orderNo;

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
}
