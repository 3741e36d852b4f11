package com.selvovo.artifacts.authentication;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;

/**
 * The field templates of authentication settings.
 */
public final class AuthenticationSettingsFields {

	private static final StandardField<String> AUTHENTICATOR_ID_STANDARD_FIELD = new StandardField<>("authenticatorId",
			"Authenticator", "The authenticator that uses the settings.", ImmutableSet.of(String.class),
			ImmutableSet.of());

	/**
	 * The template that the id field of every settings schema maps to. getAuthenticatorId looks
	 * the id up through it.
	 */
	public static final FieldTemplate<String> AUTHENTICATOR_ID = FieldTemplate
			.newFieldTemplate(AUTHENTICATOR_ID_STANDARD_FIELD, "authenticatorId", "Authenticator");

	/**
	 * Holds constants only and is never instantiated.
	 */
	private AuthenticationSettingsFields() {
	}
}
