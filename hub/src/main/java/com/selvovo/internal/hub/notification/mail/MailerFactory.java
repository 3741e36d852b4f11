/*
 * Builds a Simple Java Mail Mailer from stored EmailSettings: SMTP host and port, optional
 * username and password, session timeout and transport strategy. The mailer's debug logging
 * follows whether this class's logger has trace enabled.
 */
package com.selvovo.internal.hub.notification.mail;

import com.selvovo.hub.notification.settings.EmailSettings;

import javax.inject.Inject;

import org.simplejavamail.mailer.Mailer;
import org.simplejavamail.mailer.MailerBuilder;
import org.simplejavamail.mailer.config.TransportStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class MailerFactory {

	private final Logger logger;

	@Inject
	public MailerFactory() {
		// The injected constructor binds the class logger, while the package-level constructor
		// accepts any logger.
		this(LoggerFactory.getLogger(MailerFactory.class));
	}

	MailerFactory(Logger logger) {
		this.logger = logger;
	}

	public Mailer create(EmailSettings settings) {
		// @formatter:off
		return newBuilder()
			.withSMTPServer(settings.getSmtpServer().orElse(null), settings.getSmtpPort())
			.withSMTPServerUsername(settings.getUsername().orElse(null))
			.withSMTPServerPassword(settings.getPassword().orElse(null))
			.withSessionTimeout((int) settings.getConnectionTimeout().getAsMilliseconds())
			.withTransportStrategy(toMailerProtocol(settings))
			.buildMailer();
		// @formatter:on
	}

	MailerBuilder.MailerRegularBuilder newBuilder() {
		return MailerBuilder.withDebugLogging(logger.isTraceEnabled());
	}

	TransportStrategy toMailerProtocol(EmailSettings settings) {
		switch (settings.getProtocol()) {
		case SMTPS:
			return TransportStrategy.SMTPS;
		case SMTP_STARTTLS:
			return TransportStrategy.SMTP_TLS;
		// Any protocol other than SMTPS and SMTP_STARTTLS falls back to plain SMTP without TLS;
		// SMTP_STARTTLS maps to SMTP_TLS, which upgrades a plain connection through STARTTLS.
		default:
			return TransportStrategy.SMTP;
		}
	}
}
