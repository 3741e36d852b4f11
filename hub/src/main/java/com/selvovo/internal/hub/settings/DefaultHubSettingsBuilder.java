/*
 * Concrete HubSettingsBuilder that only forwards to the parent constructors: empty, copied from
 * existing settings, or based on a schema; the empty one is package-private.
 */
package com.selvovo.internal.hub.settings;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsBuilder;

public class DefaultHubSettingsBuilder extends HubSettingsBuilder {

	DefaultHubSettingsBuilder() {
		super();
	}

	public DefaultHubSettingsBuilder(HubSettings settings) {
		super(settings);
	}

	public DefaultHubSettingsBuilder(Schema schema) {
		super(schema);
	}

}
