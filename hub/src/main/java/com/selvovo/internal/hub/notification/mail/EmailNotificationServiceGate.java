/*
 * Decides whether a notification email may go out. It reads the current email settings, builds a
 * hub context from them and asks the shared ServiceGate whether that context can be processed.
 * NotificationEmailSender calls it before it builds any email.
 */
package com.selvovo.internal.hub.notification.mail;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.lifecycle.ServiceGate;
import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.hub.notification.settings.EmailSettingsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * A service gate for email notifications.
 * 
 */
@Component
class EmailNotificationServiceGate {

	private final EmailSettingsService emailSettingsService;

	private final HubContextService contextService;

	private final ServiceGate serviceGate;

	@Inject
	EmailNotificationServiceGate(EmailSettingsService emailSettingsService, HubContextService contextService,
			ServiceGate serviceGate) {
		super();
		this.emailSettingsService = checkNotNull(emailSettingsService);
		this.contextService = checkNotNull(contextService);
		this.serviceGate = checkNotNull(serviceGate);
	}

	/**
	 * @return true if a notification should be sent, false otherwise
	 */
	public boolean shouldSendNotification() {
		// Settings are retrieved on every call rather than kept in a field, so changed stored
		// settings count from the next check.
		EmailSettings settings = emailSettingsService.retrieve();
		return serviceGate.canProcess(contextService.create(settings));
	}

}
