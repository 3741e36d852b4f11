package com.selvovo.artifacts.schema;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.AuthenticationSettings;

import java.net.URI;

/**
 * The field templates of repositories; each has its own standard field.
 */
public final class RepositoryFields {

	/**
	 * Standard fields compare by identity alone, so the "repository" prefix keeps these apart from
	 * StandardFields.LABEL and StandardFields.LOCATION, whose identities are "label" and
	 * "location".
	 */
	private static final StandardField<String> ID_STANDARD_FIELD = new StandardField<>("repositoryId", "ID",
			"The identifier of the repository.", ImmutableSet.of(String.class), ImmutableSet.of());

	private static final StandardField<String> LABEL_STANDARD_FIELD = new StandardField<>("repositoryLabel", "Name",
			"The name of the repository.", ImmutableSet.of(String.class), ImmutableSet.of());

	/**
	 * Only URI is listed as a valid type, so a field holding the address as a String does not fit
	 * this standard field.
	 */
	private static final StandardField<URI> LOCATION_STANDARD_FIELD = new StandardField<>("repositoryLocation", "URL",
			"The web address of the repository.", ImmutableSet.of(URI.class), ImmutableSet.of());

	private static final StandardField<String> USERNAME_STANDARD_FIELD = new StandardField<>("username", "Username",
			"The username used to connect to the repository.", ImmutableSet.of(String.class), ImmutableSet.of());

	/**
	 * Every set of component types here is empty, so none of these standard fields lists a valid
	 * type for a multi-value field.
	 */
	private static final StandardField<String> PASSWORD_STANDARD_FIELD = new StandardField<>("password", "Password",
			"The password used to connect to the repository.", ImmutableSet.of(String.class), ImmutableSet.of());

	private static final StandardField<AuthenticationSettings> AUTHENTICATION_SETTINGS_STANDARD_FIELD =
			new StandardField<>("authenticationSettings", "Authentication Settings",
			"How to authenticate with the repository.",
			ImmutableSet.of(AuthenticationSettings.class), ImmutableSet.of());

	private static final StandardField<String> CONNECTOR_KIND_STANDARD_FIELD = new StandardField<>("connectorKind",
			"Connector Kind", "The kind of connector of the repository.", ImmutableSet.of(String.class),
			ImmutableSet.of());

	private static final StandardField<String> CONNECTOR_BRANDING_STANDARD_FIELD =
			new StandardField<>("connectorBranding", "Connector Branding",
			"The branding of the connector of the repository.", ImmutableSet.of(String.class),
			ImmutableSet.of());

	private static final StandardField<Boolean> IS_INSECURE_CONNECTION_ALLOWED_STANDARD_FIELD =
			new StandardField<>("isInsecureConnectionAllowed", "Allow Insecure Connection",
			"Whether connections without a valid certificate are allowed.",
			ImmutableSet.of(Boolean.class), ImmutableSet.of());

	/**
	 * The templates take short identities such as "id" and "label"; only their private standard
	 * fields carry the prefix, so a lookup by a StandardFields constant never returns one of these
	 * fields.
	 */
	public static final FieldTemplate<String> ID = FieldTemplate
			.newFieldTemplate(ID_STANDARD_FIELD, "id", "ID");

	public static final FieldTemplate<String> LABEL = FieldTemplate
			.newFieldTemplate(LABEL_STANDARD_FIELD, "label", "Name");

	public static final FieldTemplate<URI> LOCATION = FieldTemplate
			.newFieldTemplate(LOCATION_STANDARD_FIELD, "location", "URL");

	public static final FieldTemplate<String> USERNAME = FieldTemplate
			.newFieldTemplate(USERNAME_STANDARD_FIELD, "username", "Username");

	public static final FieldTemplate<String> PASSWORD = FieldTemplate
			.newFieldTemplate(PASSWORD_STANDARD_FIELD, "password", "Password");

	public static final FieldTemplate<AuthenticationSettings> AUTHENTICATION_SETTINGS =
			FieldTemplate.newFieldTemplate(AUTHENTICATION_SETTINGS_STANDARD_FIELD,
			"authenticationSettings", "Authentication Settings");

	public static final FieldTemplate<String> CONNECTOR_KIND = FieldTemplate
			.newFieldTemplate(CONNECTOR_KIND_STANDARD_FIELD, "connectorKind", "Connector Kind");

	public static final FieldTemplate<String> CONNECTOR_BRANDING = FieldTemplate
			.newFieldTemplate(CONNECTOR_BRANDING_STANDARD_FIELD, "connectorBranding", "Connector Branding");

	public static final FieldTemplate<Boolean> IS_INSECURE_CONNECTION_ALLOWED =
			FieldTemplate.newFieldTemplate(IS_INSECURE_CONNECTION_ALLOWED_STANDARD_FIELD,
			"isInsecureConnectionAllowed", "Allow Insecure Connection");

	private RepositoryFields() {
	}
}
