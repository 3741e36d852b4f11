/*
 * Settings entity made from a schema and a builder; copy() turns it back into a builder so an
 * edited copy can be created.
 */
package com.selvovo.hub.settings;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.internal.hub.settings.DefaultHubSettingsBuilder;

public class HubSettings extends Entity {

	HubSettings(Schema schema, HubSettingsBuilder builder) {
		super(schema, builder);
	}

	/**
	 * Returns a new builder constructed from this entity; edit attributes on it, then call
	 * create().
	 */
	public HubSettingsBuilder copy() {
		return new DefaultHubSettingsBuilder(this);
	}

	@Label
	public String getLabel() {
		return "Settings";
	}
}
