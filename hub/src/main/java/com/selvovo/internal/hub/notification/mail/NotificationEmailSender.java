/*
 * Sends the notification email. sendNotification loads the email settings and asks the service
 * gate whether notifying is allowed. It then builds a message model and sends an email only if the
 * model reports something. The gate check and the email building are separate package-level
 * methods that sendNotification calls in that order.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.notification.mail.EmailService;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import java.util.Optional;

import javax.inject.Inject;

import org.simplejavamail.email.Email;
import org.springframework.stereotype.Component;

@Component
public class NotificationEmailSender {

	private final EmailService emailService;

	private final EmailSettingsService emailSettingsService;

	private final NotificationEmailBuilder emailBuilder;

	private final EmailNotificationServiceGate serviceGate;

	private final NotificationMessageModelFactory notificationMessageModelFactory;

	@Inject
	public NotificationEmailSender(EmailService emailService, EmailNotificationServiceGate serviceGate,
			EmailSettingsService emailSettingsService, NotificationEmailBuilder emailBuilder,
			NotificationMessageModelFactory notificationMessageModelFactory) {
		this.emailSettingsService = checkNotNull(emailSettingsService);
		this.emailService = checkNotNull(emailService);
		this.serviceGate = checkNotNull(serviceGate);
		this.emailBuilder = checkNotNull(emailBuilder);
		this.notificationMessageModelFactory = notificationMessageModelFactory;
	}

	public void sendNotification() {
		EmailSettings emailSettings = emailSettingsService.retrieve();

		// The gate is asked before the model is built, so a closed gate also skips the error and
		// activity queries.
		if (shouldNotify()) {
			buildNotificationEmail(emailSettings).ifPresent(emailService::send);
		}
	}

	Optional<Email> buildNotificationEmail(EmailSettings settings) {
		NotificationMessageModel model = notificationMessageModelFactory.createNotificationMessageModel(settings);
		// An empty model means no new errors since the last email, so the Optional stays empty and
		// nothing is sent.
		if (model.isEmpty()) {
			return Optional.empty();
		}

		return Optional.of(emailBuilder.createEmail(settings, model));
	}

	boolean shouldNotify() {
		return serviceGate.shouldSendNotification();
	}
}
