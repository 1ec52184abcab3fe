package com.renlara.mo;

import java.net.PasswordAuthentication;

/**
 * The credentials of a chassis: user name and password for its XML interface, community for SNMP.
 */
public class TsAuthentication {

	private String user;
	private char[] password;
	private String community;

	public TsAuthentication(String user, char[] password, String community) {
		this.user = user;
		this.password = password;
		this.community = community;
	}

	/**
	 * A new PasswordAuthentication is built on each call from the stored array, which is held as
	 * the caller passed it.
	 */
	public PasswordAuthentication getPwAuthentication() {
		return new PasswordAuthentication(user, password);
	}

	public String getSnmpCommunity() {
		return community;
	}
}
