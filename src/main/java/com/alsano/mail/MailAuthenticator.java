package com.alsano.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Supplies the SMTP user name and password to the mail session.
 */
public class MailAuthenticator extends Authenticator {
	/**
	 * Holds the credentials that the mail session asks for during SMTP auth.
	 */
	private String username = null;
	private String password = null;

	public MailAuthenticator(String username, String password) {
		this.username = username;
		this.password = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(username, password);
	}
}
