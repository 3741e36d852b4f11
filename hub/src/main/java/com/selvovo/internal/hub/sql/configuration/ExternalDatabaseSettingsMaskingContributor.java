/*
 * Feeds the current external database settings to the inherited log-masking support, which gathers
 * their secrets through collectEntitySecrets.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.hub.logging.masking.AbstractEntityMaskingContributor;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettings;
import com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsService;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Contributes external database settings to the logging masking system.
 * 
 */
@Component
public class ExternalDatabaseSettingsMaskingContributor extends
		AbstractEntityMaskingContributor<ExternalDatabaseSettings> {
	private final ExternalDatabaseSettingsService settingsService;

	@Inject
	public ExternalDatabaseSettingsMaskingContributor(ExternalDatabaseSettingsService settingsService,
			TemporarySecretMaskingContributor temporarySecretMaskingContributor) {
		super(temporarySecretMaskingContributor);

		this.settingsService = Preconditions.checkNotNull(settingsService);
	}

	@Override
	protected Set<String> getSecrets() {
		// No copy of the settings is kept here. Each call asks the settings service again, so
		// masking uses whatever settings that service returns at the time.
		return collectEntitySecrets(settingsService.retrieve());
	}
}
