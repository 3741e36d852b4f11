/*
 * Gives validation one fixed schema for every field descriptor it asks about, and renders that
 * schema's fields with the base class's formatFields helper.
 */
package com.selvovo.hub.mapping;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;

import lombok.NonNull;

public class FixedValidationSchemaProvider extends ValidationSchemaProvider {
	@NonNull
	private final Schema schema;

	@Override
	public Schema getApplicableSchema(FieldDescriptor<?> fieldDescriptor) {
		return schema;
	}

	public FixedValidationSchemaProvider(@NonNull Schema schema) {
		super();
		this.schema = schema;
	}

	@Override
	public String getAllFieldsString() {
		return formatFields(schema.getFields());
	}


}
