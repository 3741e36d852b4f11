package com.selvovo.artifacts.serialization;

import com.selvovo.artifacts.schema.Schema;

/**
 * Serializes a schema to a JSON object and back.
 */
public class SchemaSerializer extends Serializer<Schema> {
	/**
	 * One shared instance; its Gson is built on first use and then reused.
	 */
	private static final SchemaSerializer INSTANCE = new SchemaSerializer();

	private SchemaSerializer() {
		super(Schema.class);
	}

	public static SchemaSerializer instance() {
		return INSTANCE;
	}
}
