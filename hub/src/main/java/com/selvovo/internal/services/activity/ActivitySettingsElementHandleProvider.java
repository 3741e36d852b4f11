/*
 * Gives every ActivitySettings element the same handle id, so it is handled as a single element;
 * the resolver below accepts only this id.
 */
package com.selvovo.internal.services.activity;

import com.selvovo.hub.activity.ActivitySettings;
import com.selvovo.hub.context.ElementHandleProvider;

import org.springframework.stereotype.Component;

@Component
public class ActivitySettingsElementHandleProvider extends ElementHandleProvider<ActivitySettings, String> {

	static final String ID = "1";

	ActivitySettingsElementHandleProvider() {
		super("ActivitySettings", ActivitySettings.class, String.class);
	}

	@Override
	protected String getId(ActivitySettings element) {
		return ID;
	}

}
