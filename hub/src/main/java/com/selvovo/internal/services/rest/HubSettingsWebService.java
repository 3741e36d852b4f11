/*
 * REST endpoints for hub settings. Reads return the current or default settings as a generic
 * RestEntity. Updates take a RestEntity and apply it to the current settings. Before marshalling,
 * reads pair the settings with OptionsStrategy.withOptions over the settings service. Updates
 * start from a builder copied from the stored settings and end in a single updateSettings call.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsBuilder;
import com.selvovo.hub.settings.HubSettingsService;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(HubSettingsWebService.BASE_PATH)
public class HubSettingsWebService {

    public static final String BASE_PATH = "/api/settings";
    static final String CURRENT_PATH = "/current";
    static final String DEFAULT_PATH = "/default";

    private final HubSettingsService settingsService;
    private final EntityMarshaller entityMarshaller;

    @Inject
    HubSettingsWebService(HubSettingsService settingsService, EntityMarshaller entityMarshaller) {
        this.settingsService = settingsService;
        this.entityMarshaller = entityMarshaller;
    }

    @GetMapping(CURRENT_PATH)
    public RestEntity retrieveCurrentSettings() {
        HubSettings settings = settingsService.retrieveSettings();
        return entityMarshaller.toRestEntity(settings, OptionsStrategy.withOptions(settings, this.settingsService));
    }

    @GetMapping(DEFAULT_PATH)
    public RestEntity retrieveDefaultSettings() {
        HubSettings settings = settingsService.retrieveDefaultSettings();
        return entityMarshaller.toRestEntity(settings, OptionsStrategy.withOptions(settings, this.settingsService));
    }

    @PostMapping(CURRENT_PATH)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void updateCurrentSettings(@RequestBody RestEntity settings) {
        // Starting from a copy of the stored settings means the marshaller changes only what it
        // writes onto the builder; everything else keeps its current value.
        HubSettingsBuilder builder = settingsService.retrieveSettings().copy();
        entityMarshaller.marshalToMutableEntity(settings, builder, this.settingsService);

        // The service is called only after marshalling succeeds, so a failure while applying the
        // request leaves the stored settings untouched.
        settingsService.updateSettings(builder.create());
    }
}
