/*
 * Immutable JSON object that carries email notification settings through the REST API: the
 * constructor sets every value once, and the getters read them back. The Swagger @Schema
 * annotations describe each field for the generated OpenAPI document. Numbers and flags use boxed
 * types, so any of them may be null. The password is held as a RestApiSecretString, not a plain
 * String.
 */
package com.selvovo.internal.hub.notifications.rest.model;

import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.services.rest.model.api.RestApiSecretString;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "JSON representing the email settings")
public class RestApiEmailSettings {

	@Schema(description = "The comma-separated addresses to send the emails to")
	private final String toAddresses;

	@Schema(description = "The from address specified on the email")
	private final String fromAddress;

	@Schema(description = "The value to prefix the subject with")
	private final String subjectPrefix;

	@Schema(description = "The url of the tasktop instance")
	private final String tasktopUrl;

	/**
	 * The unit is milliseconds, so 3600000 means one hour between sends.
	 */
	@Schema(description = "The frequency, specified in ms")
	private final Long frequency;

	@Schema(description = "The username")
	private final String username;

	@Schema(description = "The password")
	private final RestApiSecretString password;

	@Schema(description = "The url of the smtp server")
	private final String smtpServer;

	@Schema(description = "The port of the smtp server")
	private final Long smtpPort;

	/**
	 * Also in milliseconds: 30000 means a 30-second connection timeout.
	 */
	@Schema(description = "The connection timeout, specified in ms")
	private final Long connectionTimeout;

	@Schema(description = "The protocol.", allowableValues = "SMTP, SMTPS, or SMTP_STARTTLS")
	private final EmailSettings.Protocol protocol;

	@Schema(description = "Whether notifications should are active")
	private final Boolean notificationsActive;

	/**
	 * Arguments go straight into the fields in the same order, with no checks or defaults. Several
	 * neighbouring parameters share a type (smtpPort and connectionTimeout are both Long), so
	 * swapped arguments still compile.
	 */
	public RestApiEmailSettings(String toAddresses, String fromAddress, String subjectPrefix,
			String tasktopUrl, Long frequency, String username, RestApiSecretString password, String smtpServer,
			Long smtpPort, Long connectionTimeout, EmailSettings.Protocol protocol, Boolean notificationsActive) {
		this.toAddresses = toAddresses;
		this.fromAddress = fromAddress;
		this.subjectPrefix = subjectPrefix;
		this.tasktopUrl = tasktopUrl;
		this.frequency = frequency;
		this.username = username;
		this.password = password;
		this.smtpServer = smtpServer;
		this.smtpPort = smtpPort;
		this.connectionTimeout = connectionTimeout;
		this.protocol = protocol;
		this.notificationsActive = notificationsActive;
	}

	public String getToAddresses() {
		return toAddresses;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public String getSubjectPrefix() {
		return subjectPrefix;
	}

	public String getTasktopUrl() {
		return tasktopUrl;
	}

	public Long getFrequency() {
		return frequency;
	}

	public String getUsername() {
		return username;
	}

	public RestApiSecretString getPassword() {
		return password;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public Long getSmtpPort() {
		return smtpPort;
	}

	public Long getConnectionTimeout() {
		return connectionTimeout;
	}

	public EmailSettings.Protocol getProtocol() {
		return protocol;
	}

	/**
	 * Returns the boxed Boolean, so callers must check for null before unboxing it in a condition.
	 */
	public Boolean areNotificationsActive() {
		return notificationsActive;
	}
}
