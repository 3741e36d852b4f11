/*
 * Holds either internal-database settings or the connection details of an external one, as
 * schema-backed attributes. Values are built through ExternalDatabaseSettingsBuilder and read
 * through getters that wrap unset attributes in Optional. validate adds one rule on top of the
 * schema: an external database needs a non-empty location.
 */
package com.selvovo.hub.sql.configuration;

import static com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields.CONNECTION_TIMEOUT;
import static com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields.DATABASE_BACKOFF_INTERVAL;
import static com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields.EXTERNAL_DATABASE_IN_USE;
import static com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields.IS_AUTOMATIC_TARGET;
import static com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields.LOCATION;
import static com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields.MAXIMUM_POOL_SIZE;
import static com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields.PASSWORD;
import static com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields.USERNAME;
import static com.selvovo.hub.sql.configuration.ExternalDatabaseSettingsFields.VALIDATION_TIMEOUT;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.net.URI;
import java.util.Optional;

public class ExternalDatabaseSettings extends Entity {

	public static final ExternalDatabaseSettings createForInternalDatabase() {
		// Only the in-use flag is set, so every getter except isExternalDatabaseInUse and
		// isAutomaticTarget returns empty.
		return new ExternalDatabaseSettingsBuilder().setAttribute(EXTERNAL_DATABASE_IN_USE, false).create();
	}

	public static final ExternalDatabaseSettings createForExternalDatabase(URI location, Optional<String> username,
			Optional<String> password, Optional<Duration> databaseBackoffInterval, Optional<Long> maximumPoolSize,
			Optional<Long> connectionTimeout, Optional<Long> validationTimeout, boolean isAutomaticTarget) {
		// Every Optional must itself be non-null even when empty; a null Optional fails here with
		// NullPointerException.
		Preconditions.checkNotNull(location, "Must provide a location");
		Preconditions.checkNotNull(username, "Must provide a username");
		Preconditions.checkNotNull(password, "Must provide a password");
		Preconditions.checkNotNull(databaseBackoffInterval, "Must provide a databaseBackoffInterval");
		Preconditions.checkNotNull(maximumPoolSize, "Must provide a maximumPoolSize");
		Preconditions.checkNotNull(connectionTimeout, "Must provide a connectionTimeout");
		Preconditions.checkNotNull(validationTimeout, "Must provide a validationTimeout");

		ExternalDatabaseSettingsBuilder builder = new ExternalDatabaseSettingsBuilder().setAttribute(
				EXTERNAL_DATABASE_IN_USE, true).setAttribute(LOCATION, location);

		// An empty Optional leaves the attribute unset, so the matching getter later returns
		// Optional.empty rather than a default.
		username.ifPresent(x -> {
			builder.setAttribute(USERNAME, x);
		});
		password.ifPresent(x -> {
			builder.setAttribute(PASSWORD, x);
		});
		databaseBackoffInterval.ifPresent(x -> {
			builder.setAttribute(DATABASE_BACKOFF_INTERVAL, x);
		});
		maximumPoolSize.ifPresent(x -> {
			builder.setAttribute(MAXIMUM_POOL_SIZE, x);
		});
		connectionTimeout.ifPresent(x -> {
			builder.setAttribute(CONNECTION_TIMEOUT, x);
		});
		validationTimeout.ifPresent(x -> {
			builder.setAttribute(VALIDATION_TIMEOUT, x);
		});

		// Unlike the optional values, the automatic-target flag is always stored, whether true or
		// false.
		builder.setAttribute(IS_AUTOMATIC_TARGET, isAutomaticTarget);

		return builder.create();
	}

	ExternalDatabaseSettings(Schema schema, ExternalDatabaseSettingsBuilder builder) {
		super(schema, builder);
	}

	public ExternalDatabaseSettingsBuilder copy() {
		// Returns a mutable builder seeded from this instance, so settings can be altered and
		// re-created without changing this object.
		return new ExternalDatabaseSettingsBuilder(this);
	}

	public boolean isExternalDatabaseInUse() {
		return getAttributeChecked(EXTERNAL_DATABASE_IN_USE);
	}

	public Optional<URI> getLocation() {
		return Optional.ofNullable(getAttribute(LOCATION));
	}

	public Optional<String> getUsername() {
		return Optional.ofNullable(getAttribute(USERNAME));
	}

	public Optional<String> getPassword() {
		return Optional.ofNullable(getAttribute(PASSWORD));
	}

	public Optional<Duration> getDatabaseBackoffInterval() {
		return Optional.ofNullable(getAttribute(DATABASE_BACKOFF_INTERVAL));
	}

	public Optional<Long> getMaximumPoolSize() {
		return Optional.ofNullable(getAttribute(MAXIMUM_POOL_SIZE));
	}

	public Optional<Long> getConnectionTimeout() {
		return Optional.ofNullable(getAttribute(CONNECTION_TIMEOUT));
	}

	public Optional<Long> getValidationTimeout() {
		return Optional.ofNullable(getAttribute(VALIDATION_TIMEOUT));
	}

	public boolean isAutomaticTarget() {
		// Falls back to false when the attribute was never set, as in settings from
		// createForInternalDatabase.
		return Optional.ofNullable(getAttribute(IS_AUTOMATIC_TARGET)).orElse(false);
	}

	@Override
	public ValidationStatus validate() {
		ValidationStatus status = super.validate();
		if (isExternalDatabaseInUse()) {
			Optional<URI> location = getLocation();
			// An absent location and a URI whose string form is empty both fail; settings for the
			// internal database skip this check entirely.
			if (!location.isPresent() || location.get().toString().isEmpty()) {
				status.addError("A location must be provided when configuring an external database connection.");
			}
		}
		return status;
	}
}
