package com.selvovo.artifacts.authentication;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * How a repository authenticates: the id of the authenticator and the values of its settings schema.
 */
public class AuthenticationSettings extends Entity {

	AuthenticationSettings(Schema schema, Entity values) {
		super(schema, values);
	}

	/**
	 * The id of the authenticator, or null when the settings name none.
	 */
	public @Nullable String getAuthenticatorId() {
		// Settings whose schema lacks the id field return null instead of reading a field that is
		// not there.
		if (!getSchema().hasField(AuthenticationSettingsFields.AUTHENTICATOR_ID)) {
			return null;
		}
		return getAttribute(AuthenticationSettingsFields.AUTHENTICATOR_ID);
	}

	/**
	 * A builder holding these settings' values.
	 */
	public AuthenticationSettingsBuilder copy() {
		// The builder class is abstract, hence the empty anonymous subclass. It reuses this
		// schema, so every field of these settings has a place to be copied into.
		AuthenticationSettingsBuilder builder = new AuthenticationSettingsBuilder(getSchema()) {
		};
		builder.copyFrom(this);
		return builder;
	}

	/**
	 * Equality and hashCode both go by value, so they stay consistent with each other.
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}
}
