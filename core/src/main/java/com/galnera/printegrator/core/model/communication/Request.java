package com.galnera.printegrator.core.model.communication;

/**
 * Base of every request sent to the Galnera server: it carries the sending user's credentials.
 */
public class Request {

	private Authentication auth;

	public Authentication getAuth() {
		return auth;
	}

	public void setAuth(Authentication auth) {
		this.auth = auth;
	}
}
