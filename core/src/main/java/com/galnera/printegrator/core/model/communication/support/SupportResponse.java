/*
 * Holds the server's answer to a support message: a success flag and, when present, one error.
 */
package com.galnera.printegrator.core.model.communication.support;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galnera.printegrator.core.model.communication.Errors;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SupportResponse {

	private Errors error;
	/**
	 * Primitive, so a reply without the flag reads as false.
	 */
	private boolean successful;

	public Errors getError() {
		return error;
	}

	public void setError(Errors error) {
		this.error = error;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
