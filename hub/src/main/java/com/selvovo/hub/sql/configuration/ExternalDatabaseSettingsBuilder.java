/*
 * A mutable builder for ExternalDatabaseSettings over the schema from
 * ExternalDatabaseSettingsFields. The setAttribute overrides only narrow the return type so calls
 * can be chained, and create hands this builder and its schema to the settings constructor.
 */
package com.selvovo.hub.sql.configuration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;

import org.eclipse.jdt.annotation.Nullable;

public class ExternalDatabaseSettingsBuilder extends MutableEntity {

	public ExternalDatabaseSettingsBuilder() {
		// Each new builder gets a freshly created schema of the settings fields.
		super(new ExternalDatabaseSettingsFields().createSchema());
	}

	ExternalDatabaseSettingsBuilder(ExternalDatabaseSettings externalDatabaseSettings) {
		// A null source fails with NullPointerException before the superclass copies from it.
		super(Preconditions.checkNotNull(externalDatabaseSettings, "Must provide externalDatabaseSettings"));
	}

	@Override
	public <V> ExternalDatabaseSettingsBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> ExternalDatabaseSettingsBuilder setAttribute(FieldTemplate<V> fieldTemplate, @Nullable V value) {
		super.setAttribute(fieldTemplate, value);
		return this;
	}

	public ExternalDatabaseSettings create() {
		return new ExternalDatabaseSettings(getSchema(), this);
	}

}
