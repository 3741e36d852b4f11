/*
 * Mutable entity whose schema holds five email settings fields: recipients, sender, subject
 * prefix, frequency and the active flag. createSchema must be static because it runs inside the
 * super call, before the instance exists.
 */
package com.selvovo.internal.hub.notifications.rest.model;

import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.notification.settings.EmailSettingsFields;

public class UserFacingHostedEmailSettings extends MutableEntity {
	public UserFacingHostedEmailSettings() {
		super(createSchema());
	}

	private static Schema createSchema() {
		return Schemas.schemaWithFields(new Field[] { EmailSettingsFields.TO_ADDRESSES_FIELD,
				EmailSettingsFields.FROM_ADDRESS_FIELD, EmailSettingsFields.SUBJECT_PREFIX_FIELD,
				EmailSettingsFields.FREQUENCY_FIELD, EmailSettingsFields.NOTIFICATIONS_ACTIVE_FIELD });
	}

}
