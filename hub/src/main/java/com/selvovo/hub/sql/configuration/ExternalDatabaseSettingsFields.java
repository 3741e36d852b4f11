/*
 * Defines the schema fields of database settings and their limits, and builds the schema that
 * every new ExternalDatabaseSettingsBuilder uses. Only the in-use flag is required, so all other
 * attributes may be left unset.
 */
package com.selvovo.hub.sql.configuration;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Duration;

import java.net.URI;

public class ExternalDatabaseSettingsFields {

	/**
	 * Lower bound shared by the connection and validation timeout fields; neither has an upper
	 * bound.
	 */
	private static final long MINIMUM_TIMEOUT = 250l;

	/**
	 * Pool size is stored as a long but capped at the largest int, so it runs from 1 to
	 * Integer.MAX_VALUE.
	 */
	private static final long MAXIMUM_POOL_SIZE_MAX_VALUE = Long.valueOf(Integer.MAX_VALUE);
	private static final long MAXIMUM_POOL_SIZE_MIN_VALUE = 1;

	/**
	 * The only required field, so a settings object without this flag fails schema validation.
	 */
	public static final Field<Boolean> EXTERNAL_DATABASE_IN_USE = Fields.newBooleanField()
			.identity("external-database-in-use").label("External Database In Use").required()
			.description("Whether an external database is in use.").create();

	public static final Field<URI> LOCATION = Fields.newUriField().identity("location").label("Location")
			.description("The location of the database.").create();

	public static final Field<String> USERNAME = Fields.newStringField().identity("username").label("Username")
			.description("The database user the application will use when communicating with the database.").create();

	/**
	 * Marked secret by the field definition, unlike the username.
	 */
	public static final Field<String> PASSWORD = Fields.newStringField().identity("password").label("Password")
			.secret().description("The password used to authenticate with the database.").create();

	public static final Field<Duration> DATABASE_BACKOFF_INTERVAL = Fields
			.newDurationField()
			.identity("database-backoff-interval")
			.label("Backoff Interval")
			.description(
					"The interval Tasktop will wait after a database connection failure before retrying the connection.")
			.create();

	public static final Field<Long> MAXIMUM_POOL_SIZE = Fields.newLongField().identity("maximum-pool-size")
			.label("Maximum Pool Size").minValue(MAXIMUM_POOL_SIZE_MIN_VALUE).maxValue(MAXIMUM_POOL_SIZE_MAX_VALUE)
			.description("The maximum connection pool size.").create();

	public static final Field<Long> CONNECTION_TIMEOUT = Fields.newLongField().identity("connection-timeout")
			.label("Connection Timeout").minValue(MINIMUM_TIMEOUT)
			.description("The timeout when establishing a connection with the database.").create();

	public static final Field<Long> VALIDATION_TIMEOUT = Fields.newLongField().identity("validation-timeout")
			.label("Validation Timeout").minValue(MINIMUM_TIMEOUT)
			.description("The timeout when validating a connection with the database.").create();

	/**
	 * Optional in the schema; ExternalDatabaseSettings.isAutomaticTarget reads an unset value as
	 * false.
	 */
	public static final Field<Boolean> IS_AUTOMATIC_TARGET = Fields.newBooleanField()
			.identity("is-automatic-target").label("Is Automatic Target")
			.description("Whether these settings describe the target of an automatic database transfer.").create();

	Schema createSchema() {
		// Builds a new schema from the same field constants on each call, including the
		// automatic-target flag.
		return Schemas.schemaWithFields(EXTERNAL_DATABASE_IN_USE, LOCATION, USERNAME, PASSWORD,
				DATABASE_BACKOFF_INTERVAL, MAXIMUM_POOL_SIZE, CONNECTION_TIMEOUT, VALIDATION_TIMEOUT,
				IS_AUTOMATIC_TARGET);
	}

}
