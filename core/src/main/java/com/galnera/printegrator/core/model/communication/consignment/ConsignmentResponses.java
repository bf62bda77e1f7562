/*
 * Wraps a batch reply: an overall error, a responseFile string and one ConsignmentResponse per
 * consignment. Unknown JSON fields are ignored.
 */
package com.galnera.printegrator.core.model.communication.consignment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.galnera.printegrator.core.model.communication.Errors;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ConsignmentResponses {

	private Errors error;
	private String responseFile;
	/**
	 * Starts as an empty list, so callers can iterate even when the JSON has no responses field.
	 * An explicit JSON null or setResponses(null) still makes it null.
	 */
	private List<ConsignmentResponse> responses = new ArrayList<>();

	public Errors getError() {
		return error;
	}

	public void setError(Errors error) {
		this.error = error;
	}

	public String getResponseFile() {
		return responseFile;
	}

	public void setResponseFile(String responseFile) {
		this.responseFile = responseFile;
	}

	public List<ConsignmentResponse> getResponses() {
		return responses;
	}

	public void setResponses(List<ConsignmentResponse> responses) {
		this.responses = responses;
	}
}
