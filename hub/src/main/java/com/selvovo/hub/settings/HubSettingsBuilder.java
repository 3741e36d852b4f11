/*
 * Mutable counterpart of HubSettings that starts from the default schema of HubSettingsFields, a
 * given schema, or an existing settings entity. Attributes are set fluently, and create() then
 * builds a HubSettings from this builder and its schema.
 */
package com.selvovo.hub.settings;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

public abstract class HubSettingsBuilder extends MutableEntity {

	protected HubSettingsBuilder() {
		super(new HubSettingsFields().createSchema());
	}

	protected HubSettingsBuilder(Schema schema) {
		super(schema);
	}

	protected HubSettingsBuilder(HubSettings settings) {
		// The cast to Entity selects the MutableEntity constructor that takes an entity; a null
		// argument fails here with a NullPointerException carrying the message.
		super((Entity) Preconditions.checkNotNull(settings, "Must provide settings"));
	}

	@Override
	public <V> HubSettingsBuilder setAttribute(Field<V> field, @Nullable V value) {
		// Both overrides only narrow the return type, so that chained setAttribute calls keep the
		// HubSettingsBuilder type.
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> HubSettingsBuilder setAttribute(FieldTemplate<V> fieldTemplate, @Nullable V value) {
		super.setAttribute(fieldTemplate, value);
		return this;
	}

	public HubSettings create() {
		return new HubSettings(getSchema(), HubSettingsBuilder.this);
	}
}
