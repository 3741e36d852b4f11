/*
 * Turns an element handle back into hub settings. Only the identifier that the provider assigns is
 * accepted, and it yields the current settings from the settings service; any other identifier
 * raises NotFoundException carrying that identifier.
 */
package com.selvovo.internal.hub.settings;

import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class HubSettingsElementHandleResolver extends ElementHandleResolver<HubSettings> {
	private final HubSettingsService settingsService;

	@Inject
	HubSettingsElementHandleResolver(HubSettingsService settingsService) {
		super(HubSettings.class);
		this.settingsService = settingsService;
	}

	@Override
	public HubSettings resolve(ElementHandle handle) throws NotFoundException {
		// Compares against the provider's shared constant, so the two classes cannot drift apart.
		if (handle.getId().equals(HubSettingsElementHandleProvider.ID)) {
			return settingsService.retrieveSettings();
		}
		throw new NotFoundException(String.valueOf(handle.getId()));
	}
}
