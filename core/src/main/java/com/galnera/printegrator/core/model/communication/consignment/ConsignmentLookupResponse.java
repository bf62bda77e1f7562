/*
 * Reply to a consignment lookup that holds an error and a consignment. Either one stays null when
 * the JSON omits it, and unknown JSON fields are skipped instead of failing deserialization.
 */
package com.galnera.printegrator.core.model.communication.consignment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galnera.printegrator.core.model.Consignment;
import com.galnera.printegrator.core.model.communication.Errors;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsignmentLookupResponse {

	private Errors error;
	private Consignment consignment;

	public Errors getError() {
		return error;
	}

	public void setError(Errors error) {
		this.error = error;
	}

	public Consignment getConsignment() {
		return consignment;
	}

	public void setConsignment(Consignment consignment) {
		this.consignment = consignment;
	}
}
