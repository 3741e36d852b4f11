/*
 * Assembles a multipart notification Email from the settings and a message model. The subject
 * comes from NotificationEmailSubjectProvider using the configured prefix, and the recipient and
 * sender come from the settings. An HTML body and a plain-text body are both rendered from the
 * same model, so a mail client can show whichever form it supports.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.notification.settings.EmailSettings;

import javax.inject.Inject;

import org.simplejavamail.email.Email;
import org.simplejavamail.email.EmailBuilder;
import org.springframework.stereotype.Component;

@Component
class NotificationEmailBuilder {

	private final PlainTextNotificationEmailMessageBuilder plainTextNotificationEmailMessageBuilder;

	private final HtmlNotificationEmailMessageBuilder htmlNotificationEmailMessageBuilder;

	private final NotificationEmailSubjectProvider notificationEmailSubjectProvider;

	@Inject
	NotificationEmailBuilder(PlainTextNotificationEmailMessageBuilder plainTextNotificationEmailMessageBuilder,
			HtmlNotificationEmailMessageBuilder htmlNotificationEmailMessageBuilder,
			NotificationEmailSubjectProvider notificationEmailSubjectProvider) {

		this.plainTextNotificationEmailMessageBuilder = checkNotNull(plainTextNotificationEmailMessageBuilder);
		this.htmlNotificationEmailMessageBuilder = checkNotNull(htmlNotificationEmailMessageBuilder);
		this.notificationEmailSubjectProvider = checkNotNull(notificationEmailSubjectProvider);
	}

	/**
	 * Recipient and sender are read with Optional.get, so both must be configured; if either is
	 * absent, NoSuchElementException is thrown before any email is built. The model is rendered
	 * twice, once by each body builder.
	 */
	public Email createEmail(EmailSettings settings, NotificationMessageModel model) throws ValidationException {
		// @formatter:off
		return EmailBuilder.startingBlank()
			.withSubject(notificationEmailSubjectProvider.buildSubject(settings.getSubjectPrefix()))
			.to(settings.getTo().get())
			.from(settings.getFrom().get())
			.withHTMLText(htmlNotificationEmailMessageBuilder.buildEmailMessage(model))
			.withPlainText(plainTextNotificationEmailMessageBuilder.buildEmailMessage(model))
			.buildEmail();
		// @formatter:on
	}
}
