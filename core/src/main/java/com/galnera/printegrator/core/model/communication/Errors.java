package com.galnera.printegrator.core.model.communication;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An error reported by the Galnera server: a code such as INCORRECTAUTH and a readable text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Errors {

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
