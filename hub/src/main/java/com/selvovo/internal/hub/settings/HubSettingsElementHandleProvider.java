/*
 * Describes handles for hub settings under the name "HubSettings" with String identifiers. Because
 * there is one settings entity, getId returns the fixed ID for any settings object, and the
 * resolver checks for that same ID.
 */
package com.selvovo.internal.hub.settings;

import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.settings.HubSettings;

import org.springframework.stereotype.Component;

@Component
public class HubSettingsElementHandleProvider extends ElementHandleProvider<HubSettings, String> {
	static final String ID = "1";

	HubSettingsElementHandleProvider() {
		super("HubSettings", HubSettings.class, String.class);
	}

	@Override
	protected String getId(HubSettings element) {
		return ID;
	}

}
