/*
 * Resolves the change detection settings that apply to a collection by checking three levels in
 * order of precedence. It first looks for an override on the integration's collection pair whose
 * source collection matches, then for an override in the repository settings of a
 * repository-backed collection, and finally falls back to the hub's global settings. The first
 * override found is copied into an EffectiveChangeDetectionSettings tagged with its level, and the
 * lower levels are not consulted. Global settings are read field by field from HubSettings, with
 * polling configured from either the interval or the cron field depending on the stored repeat
 * method.
 */
package com.selvovo.services.artifact.event;

import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.repository.RepositorySettings;
import com.selvovo.hub.repository.RepositorySettingsService;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsConstants.RepeatMethod;
import com.selvovo.hub.settings.HubSettingsFields;
import com.selvovo.hub.settings.HubSettingsService;
import com.selvovo.hub.settings.changedetection.ChangeDetectionOverride;
import com.selvovo.hub.settings.changedetection.EffectiveChangeDetectionSettings;
import com.selvovo.hub.settings.changedetection.EffectiveChangeDetectionSettings.EffectiveChangeDetectionSettingsBuilder;
import com.selvovo.hub.settings.changedetection.EffectiveChangeDetectionSettings.SettingLevel;
import com.selvovo.hub.settings.changedetection.FullScanBehaviour;
import com.selvovo.hub.settings.changedetection.PollingConfiguration;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ChangeDetectionSettingsService {
	private final HubSettingsService hubSettingsService;
	private final RepositorySettingsService repositorySettingsService;

	@Inject
	ChangeDetectionSettingsService(HubSettingsService hubSettingsService,
			RepositorySettingsService repositorySettingsService) {
		this.hubSettingsService = hubSettingsService;
		this.repositorySettingsService = repositorySettingsService;
	}

	public EffectiveChangeDetectionSettings getEffectiveChangeDetectionSettings(Integration integration,
			Collection collection) {
		// Only the first collection pair whose source collection id equals the collection's id is
		// used. If that pair has no override, later matching pairs are not checked and resolution
		// falls back to the repository level.
		Optional<ChangeDetectionOverride> integrationLevelOverride = integration.getCollectionPairs().stream()
				.filter(pair -> pair.getSourceCollectionId().equals(collection.getId())).findFirst()
				.flatMap(CollectionPair::getChangeDetectionOverride);
		return integrationLevelOverride
				.map(integrationOverride -> convertChangeDetectionOverride(integrationOverride,
						SettingLevel.INTEGRATION))

				.orElseGet(() -> getEffectiveChangeDetectionSettingsIgnoringIntegrationLevel(collection));
	}

	public EffectiveChangeDetectionSettings getEffectiveChangeDetectionSettingsIgnoringIntegrationLevel(
			Collection collection) {
		Optional<ChangeDetectionOverride> repositoryLevelOverride = getRepositoryLevelOverride(collection);
		return repositoryLevelOverride
				.map(repositoryOverride -> convertChangeDetectionOverride(repositoryOverride,
						SettingLevel.REPOSITORY))
				.orElseGet(this::getGlobalChangeDetectionSettings);

	}

	public EffectiveChangeDetectionSettings getGlobalChangeDetectionSettings() {
		HubSettings settings = hubSettingsService.retrieveSettings();
		// At global level, full scan behaviour always takes the default observe-event strategy,
		// and the disabled flag is read straight from the settings.
		EffectiveChangeDetectionSettingsBuilder builder = EffectiveChangeDetectionSettings.builder()
				.settingLevel(SettingLevel.GLOBAL)
				// Full scan behaviour cannot currently be set globally.
				.fullScanBehaviour(new FullScanBehaviour(FullScanBehaviour.ObserveEventGenerationStrategy.getDefault()))
				.fullScanDisabled(settings.getAttributeChecked(HubSettingsFields.FULL_SCAN_DISABLED));
		ValueWithLabel changeDetectionRepeatMethod = settings
				.getAttributeChecked(HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD);
		// If the repeat method matches neither TIME_INTERVAL nor ADVANCED_WITH_CRON, no change
		// detection polling is set on the builder. The interval is converted to milliseconds, so a
		// five-minute Duration becomes 300000.
		if (RepeatMethod.TIME_INTERVAL.toValueWithLabel().equals(changeDetectionRepeatMethod)) {
			builder.changeDetectionPolling(PollingConfiguration.createInterval(settings
					.<Duration> getAttributeChecked(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL)
					.getAsMilliseconds()));
		}
		if (RepeatMethod.ADVANCED_WITH_CRON.toValueWithLabel().equals(changeDetectionRepeatMethod)) {
			builder.changeDetectionPolling(PollingConfiguration.createCron(
					settings.getAttributeChecked(HubSettingsFields.CHANGE_DETECTION_CRON_FIELD)));
		}
		// Full scan polling follows the same rule, using its own repeat method, interval and cron
		// fields.
		ValueWithLabel fullScanRepeatMethod = settings.getAttributeChecked(HubSettingsFields.FULL_SCAN_REPEAT_METHOD);
		if (RepeatMethod.TIME_INTERVAL.toValueWithLabel().equals(fullScanRepeatMethod)) {
			builder.fullScanPolling(PollingConfiguration.createInterval(settings
					.<Duration> getAttributeChecked(HubSettingsFields.FULL_SCAN_POLLING_INTERVAL)
					.getAsMilliseconds()));
		}
		if (RepeatMethod.ADVANCED_WITH_CRON.toValueWithLabel().equals(fullScanRepeatMethod)) {
			builder.fullScanPolling(PollingConfiguration
					.createCron(settings.getAttributeChecked(HubSettingsFields.FULL_SCAN_CRON_FIELD)));
		}
		return builder.build();
	}

	private Optional<ChangeDetectionOverride> getRepositoryLevelOverride(Collection collection) {
		// Only repository collections can have a repository-level override; any other collection
		// goes straight to the global settings.
		if (collection instanceof RepositoryCollection) {
			// A missing repository settings record (NotFoundException) is treated the same as
			// having no override.
			try {
				RepositorySettings repositorySettings = repositorySettingsService
						.retrieve(((RepositoryCollection) collection).getRepositoryHandle());
				return repositorySettings.getChangeDetectionOverride();
			} catch (NotFoundException e) {
				// ignore
			}
		}
		return Optional.empty();
	}

	private EffectiveChangeDetectionSettings convertChangeDetectionOverride(ChangeDetectionOverride override,
			SettingLevel level) {
		// Every field, including the polling values, comes from the override itself; nothing is
		// merged in from lower levels.
		return EffectiveChangeDetectionSettings.builder()
				.changeDetectionPolling(override.getPollingOverride().getChangeDetectionOverride())
				.fullScanPolling(override.getPollingOverride().getFullScanOverride())
				.fullScanBehaviour(override.getFullScanBehaviour())
				.fullScanDisabled(override.isFullScanDisabled()).settingLevel(level).build();
	}

}
