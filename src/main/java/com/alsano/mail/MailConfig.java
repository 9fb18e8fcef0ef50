/*
 * Holds SMTP server settings, credentials and one message's sender, recipient, subject and body,
 * filled by setters and read by MailSender. toProperties turns the server part into JavaMail
 * session properties, while credentials and message fields are read through getters.
 */
package com.alsano.mail;

import java.util.Properties;

public class MailConfig {

	private String host;
	/**
	 * Port and auth start as 25 and true, so a caller that sets neither still gets an
	 * authenticated session on port 25.
	 */
	private String port = "25";

	private String username;
	private String password;

	private boolean auth = true;

	private String senderAddress;
	private String recipientAddress;
	private String subject;
	private String content;

	public String getSenderAddress() {
		return senderAddress;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}

	public String getRecipientAddress() {
		return recipientAddress;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setSenderAddress(String senderAddress) {
		this.senderAddress = senderAddress;
	}

	public String getPassword() {
		return password;
	}

	public void setRecipientAddress(String recipientAddress) {
		this.recipientAddress = recipientAddress;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public boolean isAuth() {
		return auth;
	}

	public String getSubject() {
		return subject;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getContent() {
		return content;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Properties is a Hashtable, so a null host or port throws NullPointerException; host has no
	 * default and must be set first. STARTTLS is requested regardless of the other settings.
	 */
	public Properties toProperties() {
		Properties p = new Properties();
		p.put("mail.smtp.host", host);
		p.put("mail.smtp.port", port);
		p.put("mail.smtp.auth", auth ? "true" : "false");
		p.put("mail.smtp.starttls.enable", "true");
		return p;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
