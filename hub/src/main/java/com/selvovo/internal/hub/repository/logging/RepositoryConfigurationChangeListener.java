/*
 * Rebuilds the repository log-masking filter on each configuration change. The rebuild is skipped
 * while the configuration management service reports a partial configuration, so masking is only
 * refreshed from a complete configuration.
 */
package com.selvovo.internal.hub.repository.logging;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.configuration.ConfigurationChangeListener;
import com.selvovo.hub.configuration.ConfigurationManagementService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class RepositoryConfigurationChangeListener implements ConfigurationChangeListener {

	private final RepositoryMaskingContributor repositoryMaskingContributor;

	private final ConfigurationManagementService configurationManagementService;

	@Inject
	RepositoryConfigurationChangeListener(RepositoryMaskingContributor logFilterService,
			ConfigurationManagementService configurationManagementService) {
		this.repositoryMaskingContributor = checkNotNull(logFilterService);
		this.configurationManagementService = checkNotNull(configurationManagementService);
	}

	@Override
	public void configurationChanged() {
		// A partial configuration leaves the existing filter in place until a later, complete
		// change arrives.
		if (!configurationManagementService.isPartial()) {
			repositoryMaskingContributor.updateFilter();
		}

	}

}
