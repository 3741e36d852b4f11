/*
 * Defines the settings a Salesforce repository needs. Location, username and password map onto the
 * framework's standard repository fields, and the rest are the OAuth consumer key and secret, the
 * case comment type, and proxy and throttling settings. The fields are public static constants, so
 * other classes such as SalesforceConnector refer to them directly.
 */
package com.selvovo.connector.salesforce;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.net.URI;

public class SalesforceRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	public static final Field<String> USERNAME = Fields.newStringField().mapsTo(RepositoryFields.USERNAME).required()
			.create();

	public static final Field<String> PASSWORD = Fields.newStringField().mapsTo(RepositoryFields.PASSWORD).required()
			.create();

	public static final Field<String> OAUTH_CONSUMER_KEY = Fields.newStringField()
			.identity("client-id")
			.label("Consumer Key")
			.description("Please enter the Consumer Key")
			.required()
			.create();

	/**
	 * Built the same way as the consumer key, except that secret() marks this value as secret in
	 * the schema.
	 */
	public static final Field<String> OAUTH_CONSUMER_SECRET = Fields.newStringField()
			.identity("client-secret")
			.label("Consumer Secret")
			.description("Please enter the Consumer Secret")
			.secret()
			.required()
			.create();

	/**
	 * Required, with its options supplied by the lister that SalesforceConnector binds to this
	 * field.
	 */
	public static final Field<ValueWithLabel> CASE_COMMENT_TYPE = Fields.newValueWithLabelField()
			.identity("case-comment-type")
			.label("Case Comment Type")
			.description("Please choose the type of comments to use for Case Objects")
			.required()
			.create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();

}
