/*
 * Defines the settings needed to connect to a repository. These are a required http or https
 * location without a fragment, a required username, password and validation database, an optional
 * server time zone, and proxy and throttling settings.
 */
package com.selvovo.connector.serena.dimensionsrm.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

/**
 * Fields required to connect to a Dimensions RM repository.
 */
public class SdrmRepositorySchema extends DefineRepositorySchemaOperation {

	/**
	 * withoutFragment rejects a location that ends in a #fragment; the sample in the description
	 * shows that a port and a path are allowed.
	 */
	public static final Field<URI> LOCATION = Fields.newUriField()
			.mapsTo(RepositoryFields.LOCATION)
			.urlWithSchemes("http", "https")
			.required()
			.withoutFragment()
			.description("Valid locations may be in the form http://example.com:8080/rtmBrowser/WebServices")
			.create();

	public static final Field<String> USERNAME = Fields.newStringField()
			.mapsTo(RepositoryFields.USERNAME)
			.required()
			.create();

	public static final Field<String> PASSWORD = Fields.newStringField()
			.mapsTo(RepositoryFields.PASSWORD)
			.required()
			.create();

	/**
	 * Used to authenticate the connection and the credentials; as its description states, it does
	 * not restrict which databases artifacts can come from.
	 */
	public static final Field<String> DATABASE = Fields.newStringField()
			.label("Validation Database")
			.identity("database")
			.description(
					"The database used for authenticating respository connection and credentials. Access to artifacts will not be restricted to this database.")
					.required()
					.create();

	/**
	 * Optional, unlike the location and credential fields, and chosen as a value with a label
	 * rather than typed as free text.
	 */
	public static final Field<ValueWithLabel> TIME_ZONE = Fields.newValueWithLabelField()
			.label("Time Zone")
			.identity("timeZone")
			.description("The time zone used in the server.")
			.create();

	/**
	 * The suppression silences the null-analysis warning on the create() result under the
	 * package's non-null default.
	 */
	@SuppressWarnings("null")
	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField()
			.create();

}
