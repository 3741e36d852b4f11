package com.selvovo.artifacts.types;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Descriptive facts about a repository: its version, time zone, the number of API requests it allows
 * and any further details as text.
 */
public class RepositoryMetadata extends Entity {

	/**
	 * These templates stay private. Only the version maps to the shared RepositoryMetadataFields;
	 * the other fields use the local templates.
	 */
	private static final FieldTemplate<String> TIMEZONE_TEMPLATE = FieldTemplate.newFieldTemplate("timezone",
			"Time Zone");
	private static final FieldTemplate<String> ADDITIONAL_METADATA_TEMPLATE = FieldTemplate
			.newFieldTemplate("additionalMetadata", "Additional Metadata");
	private static final FieldTemplate<Long> API_RATE_LIMIT_TEMPLATE = FieldTemplate.newFieldTemplate("apiRateLimit",
			"API Rate Limit");

	static final Field<String> VERSION = Fields.newStringField().mapsTo(RepositoryMetadataFields.VERSION).create();
	static final Field<String> TIMEZONE = Fields.newStringField().mapsTo(TIMEZONE_TEMPLATE).create();
	static final Field<String> ADDITIONAL_METADATA = Fields.newStringField().mapsTo(ADDITIONAL_METADATA_TEMPLATE)
			.create();

	/**
	 * Long-valued, so setApiRateLimit autoboxes its argument.
	 */
	static final Field<Long> API_RATE_LIMIT = Fields.newLongField().mapsTo(API_RATE_LIMIT_TEMPLATE).create();

	/**
	 * One schema shared by all metadata, so equality rests on values alone.
	 */
	static final Schema SCHEMA = Schemas.schemaWithFields(VERSION, TIMEZONE, ADDITIONAL_METADATA, API_RATE_LIMIT);

	RepositoryMetadata(RepositoryMetadataBuilder builder) {
		super(builder.getSchema(), builder);
	}

	/**
	 * Always starts from SCHEMA, so metadata built here has only these four fields.
	 */
	public static RepositoryMetadataBuilder builder() {
		return new RepositoryMetadataBuilder(SCHEMA);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return valueEquals(obj);
	}

	@Override
	public int hashCode() {
		return valueHashCode();
	}
}
