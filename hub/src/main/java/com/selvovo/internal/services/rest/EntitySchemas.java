/*
 * Holds, as an immutable Lombok value that may still be subclassed, the source and target schemas
 * for artifacts, test steps and worklogs, plus artifact joint schemas keyed by string. invert
 * swaps the direction of every pair, and getSchemaPair wraps the source and target schemas of one
 * schema type in JoinedSchema.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.hub.collection.artifacts.schema.JoinedSchema;

import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.NonFinal;

/**
 * Represents the source and target schemas for each schema type (artifact, test step, worklog).
 */
@Value
@NonFinal
@AllArgsConstructor
public class EntitySchemas {
	@NonNull
	private final Schema sourceSchema;
	@NonNull
	private final Schema targetSchema;
	/**
	 * Used only when building an artifact schema pair; other schema types get no joint schemas.
	 */
	@NonNull
	private final Map<String, Schema> artifactJointSchemas;
	
	/**
	 * Test-step and worklog schemas are optional; a side missing for the chosen type makes
	 * getSchemaPair throw.
	 */
	@NonNull
	private final Optional<Schema> sourceTestStepSchema;
	@NonNull
	private final Optional<Schema> targetTestStepSchema;
	
	@NonNull
	private final Optional<Schema> sourceWorklogSchema;
	@NonNull
	private final Optional<Schema> targetWorklogSchema;
	
	/**
	 * Every source/target pair trades places, while the joint schema map is passed on unchanged.
	 */
	public EntitySchemas invert() {
		return new EntitySchemas(
				getTargetSchema(),
				getSourceSchema(),
				artifactJointSchemas,
				getTargetTestStepSchema(),
				getSourceTestStepSchema(),
				getTargetWorklogSchema(),
				getSourceWorklogSchema());
	}
	
	/**
	 * Reports true only when both sides are present, the condition under which a worklog pair can
	 * be built.
	 */
	public boolean hasWorklogSchemas() {
		return getSourceWorklogSchema().isPresent() && getTargetWorklogSchema().isPresent();
	}
	
	public boolean hasTestStepSchemas() {
		return getSourceTestStepSchema().isPresent() && getTargetTestStepSchema().isPresent();
	}
	
	public SchemaPair getSchemaPair(SchemaType schemaType) {
		// joint schemas only apply to artifacts
		Optional<Map<String, Schema>> jointSchemas = Optional.of(artifactJointSchemas)
				.filter(s -> schemaType == SchemaType.ARTIFACT);

		// Source and target share the same joint-schema Optional, which is empty for test steps
		// and worklogs.
		return new SchemaPair(
				new JoinedSchema(getSourceSchema(schemaType), jointSchemas), 
				new JoinedSchema(getTargetSchema(schemaType), jointSchemas));
	}
	
	/**
	 * The Optional for the chosen type is unwrapped with get(), which throws
	 * NoSuchElementException when that schema is absent.
	 */
	private Schema getSourceSchema(SchemaType schemaType) {
		return SchemaTypeAwareExecutor.call(
		() -> Optional.of(getSourceSchema()), 
		this::getSourceTestStepSchema,
		this::getSourceWorklogSchema,
		schemaType).get();
	}
	
	private Schema getTargetSchema(SchemaType schemaType) {
		return SchemaTypeAwareExecutor.call(
		() -> Optional.of(getTargetSchema()), 
		this::getTargetTestStepSchema,
		this::getTargetWorklogSchema,
		schemaType).get();
	}

}
