/*
 * Serves two read-only HTTP GET endpoints that return change detection settings in REST form. Each
 * handler gets an effective settings object from the settings service and passes it through the
 * same converter, so both responses have one shape. The per-collection endpoint first resolves its
 * path id through the collection service and then asks for settings that skip the integration
 * level.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.settings.changedetection.EffectiveChangeDetectionSettings;
import com.selvovo.internal.services.rest.converters.ChangeDetectionSettingsConverter;
import com.selvovo.services.artifact.event.ChangeDetectionSettingsService;
import com.selvovo.services.rest.model.RestChangeDetectionSettings;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ChangeDetectionSettingsWebService.BASE_PATH)
public class ChangeDetectionSettingsWebService {

	/**
	 * Full routes are this prefix joined with one of the sub-paths below, for example
	 * /api/change-detection/global-settings.
	 */
	static final String BASE_PATH = "/api/change-detection";
	static private final String GLOBAL_SETTINGS = "/global-settings";
	static private final String DEFAULT_SETTINGS_FOR_COLLECTION = "/default-collection-settings";

	private final ChangeDetectionSettingsService changeDetectionSettingsService;
	private final ChangeDetectionSettingsConverter changeDetectionSettingsConverter;
	private final CollectionService collectionService;

	@Inject
	ChangeDetectionSettingsWebService(ChangeDetectionSettingsService changeDetectionSettingsService,
			ChangeDetectionSettingsConverter changeDetectionSettingsConverter, CollectionService collectionService) {
		this.changeDetectionSettingsService = changeDetectionSettingsService;
		this.changeDetectionSettingsConverter = changeDetectionSettingsConverter;
		this.collectionService = collectionService;
	}

	/**
	 * Takes no request input; the result is the service's global settings, converted as they are.
	 */
	@GetMapping(value = GLOBAL_SETTINGS)
	public RestChangeDetectionSettings retrieveGlobalSettings() {
		EffectiveChangeDetectionSettings settings = changeDetectionSettingsService.getGlobalChangeDetectionSettings();
		return changeDetectionSettingsConverter.toRest(settings);
	}

	// Retrieves the default change detection settings for a collection, ignoring any integration-level settings.
	@GetMapping(value = DEFAULT_SETTINGS_FOR_COLLECTION + "/{collectionId}")
	public RestChangeDetectionSettings retrieveDefaultSettingsForCollection(
			@PathVariable String collectionId) {
		// For GET /api/change-detection/default-collection-settings/abc, the segment "abc" goes
		// straight to this lookup, and no check is made on it here before the settings call.
		Collection collection = collectionService.retrieve(collectionId);
		EffectiveChangeDetectionSettings settings = changeDetectionSettingsService
				.getEffectiveChangeDetectionSettingsIgnoringIntegrationLevel(collection);
		return changeDetectionSettingsConverter.toRest(settings);
	}

}
