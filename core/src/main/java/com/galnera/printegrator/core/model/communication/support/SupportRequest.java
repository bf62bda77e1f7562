/*
 * Builds a support message: the credentials come from the Request base through setAuth, and this
 * class adds the version, reply address, subject and text.
 */
package com.galnera.printegrator.core.model.communication.support;

import com.galnera.printegrator.core.model.communication.Request;

/**
 * A message to Galnera support, sent with the version of this program.
 */
public class SupportRequest extends Request {

	/**
	 * Set by the caller; nothing in this class fills it in.
	 */
	private String currentVersion;
	private String email;
	private String subject;
	private String body;

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
