/*
 * Converts change detection settings between the service model and the REST model, in both
 * directions. Polling values pass through the polling override converter. Enum values cross
 * between the two models by constant name, so each enum's constants must have the same names on
 * both sides or valueOf throws IllegalArgumentException.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.settings.changedetection.ChangeDetectionOverride;
import com.selvovo.hub.settings.changedetection.EffectiveChangeDetectionSettings;
import com.selvovo.hub.settings.changedetection.FullScanBehaviour;
import com.selvovo.hub.settings.changedetection.PollingOverride;
import com.selvovo.services.rest.model.RestChangeDetectionSettings;
import com.selvovo.services.rest.model.RestFullScanBehaviour;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ChangeDetectionSettingsConverter {

    PollingOverrideConfigurationConverter pollingOverrideConfigurationConverter;

    @Inject
    ChangeDetectionSettingsConverter(PollingOverrideConfigurationConverter pollingOverrideConfigurationConverter) {
        this.pollingOverrideConfigurationConverter = pollingOverrideConfigurationConverter;
    }

    /**
     * Flattens an override plus the level it was set at into effective settings, reading change
     * detection and full scan polling from the override's polling override. It then reuses the
     * effective-settings conversion so both entry points produce the same REST output.
     */
    public RestChangeDetectionSettings toRest(ChangeDetectionOverride settings,
                                              EffectiveChangeDetectionSettings.SettingLevel settingLevel) {
        EffectiveChangeDetectionSettings effectiveSettings = EffectiveChangeDetectionSettings.builder()
                .changeDetectionPolling(settings.getPollingOverride().getChangeDetectionOverride())
                .fullScanPolling(settings.getPollingOverride().getFullScanOverride())
                .fullScanBehaviour(settings.getFullScanBehaviour())
                .fullScanDisabled(settings.isFullScanDisabled())
                .settingLevel(settingLevel)
                .build();
        return toRest(effectiveSettings);
    }

    public RestChangeDetectionSettings toRest(EffectiveChangeDetectionSettings settings) {
        // The full scan behaviour's strategy and the setting level are mapped by name; a null
        // behaviour or strategy raises NullPointerException here.
        return new RestChangeDetectionSettings(
                pollingOverrideConfigurationConverter.toRest(settings.getChangeDetectionPolling()),
                pollingOverrideConfigurationConverter.toRest(settings.getFullScanPolling()),
                new RestFullScanBehaviour(RestFullScanBehaviour.RestObserveEventGenerationStrategy
                        .valueOf(settings.getFullScanBehaviour().getObserveEventGenerationStrategy().name())),
                settings.isFullScanDisabled(),
                RestChangeDetectionSettings.RestChangeDetectionSettingLevel
                        .valueOf(settings.getSettingLevel().name()));
    }

    /**
     * The reverse mapping carries no setting level, since ChangeDetectionOverride is built only
     * from polling, full scan behaviour and the disabled flag; for example a REST strategy named X
     * becomes FullScanBehaviour.ObserveEventGenerationStrategy.X.
     */
    public ChangeDetectionOverride toModel(RestChangeDetectionSettings restChangeDetectionSettings) {
        return new ChangeDetectionOverride(
                new PollingOverride(
                        pollingOverrideConfigurationConverter.toService(restChangeDetectionSettings.getChangeDetectionPolling()),
                        pollingOverrideConfigurationConverter
                                .toService(restChangeDetectionSettings.getFullScanPolling())),
                new FullScanBehaviour(FullScanBehaviour.ObserveEventGenerationStrategy
                        .valueOf(restChangeDetectionSettings.getFullScanBehaviour()
                                .getObserveEventGenerationStrategy().name())),
                restChangeDetectionSettings.getFullScanDisabled());
    }

}
