package com.selvovo.internal.services.configuration.serialization;

import com.selvovo.hub.configuration.spi.ConfigurationVersion;

import org.springframework.stereotype.Component;

/**
 * {@link VersionedConfigurationChange} that can be used to connect the versioning chain at any point. For example, we
 * can set the source version as 1 and the target version as the version of an older release.
 */
@Component
class CheckpointVersionedConfigurationChange extends VersionedConfigurationChange {

	/**
	 * Joins version 1 straight to version 54 with no transformation, so the change chain starts at
	 * V_1 as ConfigurationChanges requires.
	 */
	CheckpointVersionedConfigurationChange(
			ConfigurationModelService configurationModelService) {
		super(configurationModelService, ConfigurationVersion.V_1, ConfigurationVersion.V_54);
	}

	/**
	 * No-op on purpose: configurations between these versions need no structural change, only the
	 * new version stamp.
	 */
	@Override
	protected void apply(ConfigurationModel configurationModel) {
	}
	
}
