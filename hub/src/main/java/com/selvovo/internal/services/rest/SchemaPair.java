/*
 * Holds a source and a target JoinedSchema and resolves a schema from either side. A lookup can go
 * by domain FieldDescriptor, by REST field descriptor through its joint id, or to the default
 * schema.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.artifacts.schema.JoinedSchema;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.services.rest.model.RestFieldDescriptor;

import java.util.Optional;

/**
 * A pair of "source" and "target" {@link JoinedSchema}s, i.e. they are different versions of a schema.
 */
public class SchemaPair {
	private final JoinedSchema sourceSchema;
	private final JoinedSchema targetSchema;

	public Schema getSourceSchema(FieldDescriptor<?> fieldDescriptor) {
		return sourceSchema.getSchema(fieldDescriptor);
	}

	public Schema getTargetSchema(FieldDescriptor<?> fieldDescriptor) {
		return targetSchema.getSchema(fieldDescriptor);
	}

	public Schema getSourceSchema(RestFieldDescriptor restFieldDescriptor) {
		return getSchema(restFieldDescriptor, sourceSchema);
	}

	public Schema getTargetSchema(RestFieldDescriptor restFieldDescriptor) {
		return getSchema(restFieldDescriptor, targetSchema);
	}

	public Schema getDefaultSourceSchema() {
		return sourceSchema.getDefaultSchema();
	}

	public Schema getDefaultTargetSchema() {
		return targetSchema.getDefaultSchema();
	}

	/**
	 * The REST descriptor's joint id may be null, and Optional.ofNullable then passes
	 * Optional.empty to JoinedSchema.getSchema.
	 */
	private Schema getSchema(RestFieldDescriptor restFieldDescriptor, JoinedSchema schema) {
		return schema.getSchema(Optional.ofNullable(restFieldDescriptor.getJointId()));
	}

	/**
	 * Neither schema is null-checked here, so a null argument shows up only when a getter is
	 * called.
	 */
	public SchemaPair(JoinedSchema sourceSchema, JoinedSchema targetSchema) {
		this.sourceSchema = sourceSchema;
		this.targetSchema = targetSchema;
	}
}
