package com.selvovo.artifacts.authentication;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;

/**
 * Builds {@link AuthenticationSettings}.
 */
public abstract class AuthenticationSettingsBuilder extends MutableEntity {

	protected AuthenticationSettingsBuilder(Schema schema) {
		super(schema);
	}

	public AuthenticationSettings create() {
		return new AuthenticationSettings(getSchema(), this);
	}

	/**
	 * Copies each field of this builder's schema from the source. Fields only the source has are
	 * left out.
	 */
	void copyFrom(Entity source) {
		for (Field<?> field : getSchema().getFields()) {
			copy(source, field);
		}
	}

	private <T> void copy(Entity source, Field<T> field) {
		setAttribute(field, source.getAttribute(field));
	}
}
