/*
 * Defines the two-way mapping between stored email settings and their REST representation,
 * implemented by the default and deployment-aware converters.
 */
package com.selvovo.internal.hub.notifications.rest;

import com.selvovo.hub.notification.settings.EmailSettings;
import com.selvovo.internal.hub.notifications.rest.model.RestEmailSettings;
import com.selvovo.services.rest.model.RestEntity;

public interface EmailSettingsConverter {

    RestEmailSettings convertFromEmailSettings(EmailSettings settings);

    EmailSettings convertToEmailSettings(RestEntity restSettings);

}
