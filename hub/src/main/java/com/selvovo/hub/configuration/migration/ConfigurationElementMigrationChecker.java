/*
 * Decides whether one configuration element has been migrated by wrapping it in a hub context and
 * testing it against a fixed context of unmigrated elements.
 */
package com.selvovo.hub.configuration.migration;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;

public class ConfigurationElementMigrationChecker {
	private final HubContextService hubContextService;
	private final HubContext unmigratedConfigurationElementsContext;


	public boolean isConfigurationElementMigrated(Object configurationElement) {
		// An empty intersection means the element is not among the unmigrated ones, so it counts
		// as migrated.
		return hubContextService.create(new Object[] { configurationElement }).intersection(
				unmigratedConfigurationElementsContext).isEmpty();
	}

	public ConfigurationElementMigrationChecker(HubContextService hubContextService,
			HubContext unmigratedConfigurationElementsContext) {
		this.hubContextService = hubContextService;
		this.unmigratedConfigurationElementsContext = unmigratedConfigurationElementsContext;
	}
}
