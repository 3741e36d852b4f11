package com.selvovo.artifacts.types;

import com.google.common.base.Strings;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds {@link RepositoryMetadata}.
 */
public class RepositoryMetadataBuilder extends MutableEntity {

	RepositoryMetadataBuilder(Schema schema) {
		super(schema);
	}

	public RepositoryMetadataBuilder setVersion(@Nullable String version) {
		return setAttribute(RepositoryMetadata.VERSION, version);
	}

	public RepositoryMetadataBuilder setTimezone(@Nullable String timezone) {
		return setAttribute(RepositoryMetadata.TIMEZONE, timezone);
	}

	/** The number of API requests the repository allows, for example per day. */
	public RepositoryMetadataBuilder setApiRateLimit(long apiRateLimit) {
		// Autoboxed to Long to match the field.
		return setAttribute(RepositoryMetadata.API_RATE_LIMIT, apiRateLimit);
	}

	/**
	 * Adds a line of further details, such as {@code "Build: 1234"}, after those added before; null or
	 * empty details are left out.
	 */
	public RepositoryMetadataBuilder setAdditionalMetadata(@Nullable String additionalMetadata) {
		// Null or empty details add no blank line. This method cannot clear the details;
		// clearAttribute can.
		if (Strings.isNullOrEmpty(additionalMetadata)) {
			return this;
		}
		// Null before the first line is added; null and empty both start fresh, without a leading
		// newline.
		String existing = getAttribute(RepositoryMetadata.ADDITIONAL_METADATA);
		// "Build: 1234" followed by "Mode: x" gives "Build: 1234\nMode: x".
		return setAttribute(RepositoryMetadata.ADDITIONAL_METADATA,
				Strings.isNullOrEmpty(existing) ? additionalMetadata : existing + "\n" + additionalMetadata);
	}

	public RepositoryMetadata create() {
		return new RepositoryMetadata(this);
	}

	@Override
	public <V> RepositoryMetadataBuilder setAttribute(Field<V> field, @Nullable V value) {
		super.setAttribute(field, value);
		return this;
	}

	@Override
	public <V> RepositoryMetadataBuilder setAttribute(FieldTemplate<V> key, @Nullable V value) {
		super.setAttribute(key, value);
		return this;
	}

	@Override
	public RepositoryMetadataBuilder clearAttribute(Field<?> field) {
		super.clearAttribute(field);
		return this;
	}
}
