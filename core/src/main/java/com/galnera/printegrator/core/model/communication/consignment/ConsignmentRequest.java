package com.galnera.printegrator.core.model.communication.consignment;

import com.galnera.printegrator.core.model.communication.Request;

/**
 * Sends the content of one integration file, base64 encoded.
 */
public class ConsignmentRequest extends Request {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
