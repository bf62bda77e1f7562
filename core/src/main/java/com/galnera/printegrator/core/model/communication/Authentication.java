/*
 * Carries a user's name, domain and password in the shape a Request sends; forUser builds one from
 * a User.
 */
package com.galnera.printegrator.core.model.communication;

import com.galnera.printegrator.core.model.User;

/**
 * The credentials of one user as the Galnera server expects them.
 */
public class Authentication {

	private String userName;
	private String domain;
	private String password;

	/**
	 * Takes the three values once, when called, so later changes to the User are not seen; a null
	 * user throws NullPointerException.
	 */
	public static Authentication forUser(User user) {
		Authentication auth = new Authentication();
		auth.setUserName(user.getUserName());
		auth.setDomain(user.getDomainName());
		auth.setPassword(user.getPassword());
		return auth;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
