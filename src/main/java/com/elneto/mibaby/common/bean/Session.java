/*
 * Holds the server session id of the logged-in user. The constructor sets it, and getSid reads it
 * back.
 */
package com.elneto.mibaby.common.bean;

/**
 * The server session of the logged-in user, as it is stored with the user.
 */
public class Session {

	public String sid;

	public Session(String sid) {
		this.sid = sid;
	}

	public String getSid() {
		return sid;
	}
}
