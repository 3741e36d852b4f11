/*
 * Stores how fields of a source schema map to fields of a target schema, as field mappings plus
 * constant-value mappings in each direction. Both schemas must be set before the addArtifact
 * helpers are called, because those helpers resolve field ids against them and wrap the found
 * fields in descriptors before appending a mapping. The mapping lists start null and are created
 * lazily on the first add. The setters replace them wholesale, and the getters return the live
 * lists or null.
 */
package com.selvovo.services.rest.model;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Mapping configuration between two collections of entities.
 */
public class RestInvertibleEntityMappings {
	private RestSchema sourceSchema;
	private RestSchema targetSchema;
	private Map<String, RestSchema> artifactJointSchemas;
	private List<RestFieldMapping> fieldMappings;
	private List<RestConstantValueMapping> constantMappings;
	private List<RestConstantValueMapping> inverseConstantMappings;

	@Nullable
	public RestSchema getSourceSchema() {
		return sourceSchema;
	}

	public void setSourceSchema(@Nullable RestSchema sourceSchema) {
		this.sourceSchema = sourceSchema;
	}

	@Nullable
	public RestSchema getTargetSchema() {
		return targetSchema;
	}

	public void setTargetSchema(@Nullable RestSchema targetSchema) {
		this.targetSchema = targetSchema;
	}

	/**
	 * Adds a bidirectional artifact field mapping. This provides generated arity and value mappings.
	 * 
	 * @param sourceFieldId
	 * @param targetFieldId
	 * @param valueTransformation
	 * @param inverseValueTransformation
	 */
	public void addArtifactFieldMapping(String sourceFieldId, String targetFieldId,
			@Nullable RestValueTransformation valueTransformation,
			@Nullable RestValueTransformation inverseValueTransformation) {
		// The schemas are dereferenced directly, so an unset schema or a null field id ends in a
		// NullPointerException before any field check runs.
		RestField sourceField = sourceSchema.getFieldById(checkNotNull(sourceFieldId));
		RestField targetField = targetSchema.getFieldById(checkNotNull(targetFieldId));
		// Both lookups run before either is checked, and a missing field raises
		// IllegalStateException naming the id and schema. When both fields are missing, the source
		// field is reported.
		checkState(sourceField != null, "No field found with id %s in %s", sourceFieldId, sourceSchema);
		checkState(targetField != null, "No field found with id %s in %s", targetFieldId, targetSchema);
		// One direction may be absent, e.g. a one-way mapping passes null for
		// inverseValueTransformation, but a mapping with neither transformation is rejected.
		checkState(valueTransformation != null || inverseValueTransformation != null,
				"Either valueTransform or inverseValueTransform must be non-null");
		RestFieldDescriptor sourceFieldDescriptor = new RestFieldDescriptor(sourceField);
		RestFieldDescriptor targetFieldDescriptor = new RestFieldDescriptor(targetField);
		// Each side is wrapped in a single-element immutable list, so mappings added here always
		// map one field to one field; multi-field mappings go through addFieldMapping directly.
		addFieldMapping(new RestFieldMapping(ImmutableList.of(sourceFieldDescriptor),
				ImmutableList.of(targetFieldDescriptor), valueTransformation, inverseValueTransformation));
	}

	public void addArtifactConstantMappingToTarget(String sourceValue, String targetFieldId,
			RestValueTransformation valueTransformation) {
		// Unlike addArtifactFieldMapping, sourceValue is not null-checked and no source field is
		// looked up, so only targetSchema must be set. The result goes to constantMappings, never
		// to inverseConstantMappings.
		checkNotNull(targetFieldId, "Must provide targetFieldId");
		checkNotNull(valueTransformation, "Must provide valueTransformation");
		RestField targetField = targetSchema.getFieldById(targetFieldId);
		checkState(targetField != null, "No field found with id %s in %s", targetFieldId, targetSchema);
		RestFieldDescriptor targetFieldDescriptor = new RestFieldDescriptor(targetField);
		addConstantMapping(RestConstantValueMapping.createWithString(sourceValue, targetFieldDescriptor,
				valueTransformation));
	}

	@Nullable
	public List<RestFieldMapping> getFieldMappings() {
		return fieldMappings;
	}

	public void setFieldMappings(@Nullable List<RestFieldMapping> fieldMappings) {
		this.fieldMappings = fieldMappings;
	}

	public void addFieldMapping(RestFieldMapping fieldMappingModel) {
		checkNotNull(fieldMappingModel, "Must provide fieldMappingModel");
		// Creates the list on the first add; otherwise it appends to whatever list
		// setFieldMappings last stored, so a list supplied there is changed by later adds.
		if (fieldMappings == null) {
			fieldMappings = new ArrayList<>();
		}
		fieldMappings.add(fieldMappingModel);
	}

	public void clearFieldMappings() {
		// Empties the list in place rather than nulling it, so after a clear on a populated
		// instance getFieldMappings returns an empty list; on a fresh instance it stays null.
		if (fieldMappings != null) {
			fieldMappings.clear();
		}
	}

	public void addConstantMapping(RestConstantValueMapping constantMapping) {
		checkNotNull(constantMapping, "Must provide constantMapping");
		if (constantMappings == null) {
			constantMappings = new ArrayList<>();
		}
		constantMappings.add(constantMapping);
	}

	/**
	 * Returns the constant mappings which are always from the left-side collection to the right-side collection
	 */
	public List<RestConstantValueMapping> getConstantMappings() {
		// Null until addConstantMapping or setConstantMappings is called.
		return constantMappings;
	}

	public void setConstantMappings(List<RestConstantValueMapping> constantMappings) {
		this.constantMappings = constantMappings;
	}

	/**
	 * This class has no add helper for inverse constant mappings, so this list is filled only
	 * through setInverseConstantMappings.
	 */
	public List<RestConstantValueMapping> getInverseConstantMappings() {
		return inverseConstantMappings;
	}

	public void setInverseConstantMappings(List<RestConstantValueMapping> inverseConstantMappings) {
		this.inverseConstantMappings = inverseConstantMappings;
	}

	/**
	 * Returns the schemas created for each artifact joint, keyed by the respective joint artifact kind.
	 */
	@Nullable
	public Map<String, RestSchema> getArtifactJointSchemas() {
		return artifactJointSchemas;
	}

	public void setArtifactJointSchemas(Map<String, RestSchema> artifactJointSchemas) {
		this.artifactJointSchemas = artifactJointSchemas;
	}

}
