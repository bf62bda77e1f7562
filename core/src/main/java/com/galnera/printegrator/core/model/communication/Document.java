package com.galnera.printegrator.core.model.communication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A printable document from the Galnera server: base64 data, its type (1 label, 0x100000 waybill)
 * and its content type ("pdf" or "zpl").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Document {

	private String name;
	private String data;
	private int type;
	private String contentType;

	/**
	 * A readable name of a document type, used in log lines and document copy file names.
	 */
	public static String getDocName(int type) {
		switch (type) {
			case 1:
				return "label";
			case 0x100000:
				return "waybill";
			default:
				return "document";
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
