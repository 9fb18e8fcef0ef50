/*
 * Sends one plain text message described by a MailConfig through JavaMail. sendTextMail opens a
 * session, with a MailAuthenticator carrying the config's user name and password when auth is on.
 * It then builds a MimeMessage with a single recipient and sends it synchronously, reporting
 * success as a boolean rather than throwing.
 */
package com.alsano.mail;

import android.os.StrictMode;

import com.alsano.device.Logger;

import java.util.Date;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailSender {

	private final String tag = this.getClass().getSimpleName();

	/**
	 * Each construction replaces the calling thread's StrictMode policy with one that detects disk
	 * and network access. It also replaces the process-wide VM policy with one that kills the
	 * process when a leaked SQLite object is detected.
	 */
	public MailSender() {
		StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
		builder.detectDiskReads();
		builder.detectDiskWrites();
		builder.detectNetwork();
		StrictMode.setThreadPolicy(builder.build());
		StrictMode.VmPolicy.Builder vmBuilder = new StrictMode.VmPolicy.Builder();
		vmBuilder.detectLeakedSqlLiteObjects();
		vmBuilder.penaltyDeath();
		StrictMode.setVmPolicy(vmBuilder.build());
	}

	public boolean sendTextMail(MailConfig mailConfig) {

		Session sessionInstance = null;

		if (mailConfig.isAuth()) {
			sessionInstance = Session.getInstance(mailConfig.toProperties(), new MailAuthenticator(mailConfig.getUsername(),mailConfig.getPassword()));
		} else {
			sessionInstance = Session.getInstance(mailConfig.toProperties(),null);
		}

		boolean result = false;
		try {

			Message mailMessage = new MimeMessage(sessionInstance);
			InternetAddress from = new InternetAddress(mailConfig.getSenderAddress());
			mailMessage.setFrom(from);

			InternetAddress to = new InternetAddress(mailConfig.getRecipientAddress());
			mailMessage.setRecipient(Message.RecipientType.TO, to);

			mailMessage.setSubject(mailConfig.getSubject());

			mailMessage.setSentDate(new Date());

			mailMessage.setText(mailConfig.getContent());

			Transport.send(mailMessage);

			result = true;
		} catch (Exception ex) {
			Logger.error(tag, "sendTextMail", "Exception", ex);
		}
		return result;
	}
}
