/*
 * Checks one field mapping that writes into a collection. It reports an error for each target
 * field that is read-only, skipping comment and attachment targets. A target counts as read-only
 * per isReadOnlyInAllSchemas, which combines the target's retrieval schema and creation schema.
 * The whole check is skipped when any model field configured in the state transitions resolves in
 * the source's merged schema.
 */
package com.selvovo.internal.hub.collection.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorPredicates;
import com.selvovo.hub.fielddescriptor.FieldDescriptors;
import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.mapping.statetransition.StateTransitionConfiguration;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

class ReadOnlyCollectionMappingValidator {

	private final List<StateTransitionConfiguration> transitionConfigurations;
	private final FieldMapping fieldMapping;
	/**
	 * For model-to-collection mappings this is the collection side, whose retrieval and creation
	 * schemas are inspected.
	 */
	private final AbstractCollectionMappingValidationRule.LabeledSchemas targetSchemas;
	/**
	 * Only its merged schema is used, to resolve the state-transition fields.
	 */
	private final AbstractCollectionMappingValidationRule.LabeledSchemas sourceSchemas;

	ReadOnlyCollectionMappingValidator(List<StateTransitionConfiguration> transitionConfigurations,
			FieldMapping fieldMapping, AbstractCollectionMappingValidationRule.LabeledSchemas targetSchemas,
			AbstractCollectionMappingValidationRule.LabeledSchemas sourceSchemas) {
		this.transitionConfigurations = transitionConfigurations;
		this.fieldMapping = fieldMapping;
		this.targetSchemas = targetSchemas;
		this.sourceSchemas = sourceSchemas;
	}

	/**
	 * If targets are read-only (and are not comments or attachments) validate that editable fields are configured as
	 * sources for state transitions.
	 */
	public ValidationStatus validateTargetsEffectivelyWritable() {
		// A status with no messages means the mapping passes.
		ValidationStatus status = new ValidationStatus();
		// The skip depends only on the transition configurations and the source schema, not on
		// this field mapping's own fields.
		if (mappingIsUsedByStateTransitions()) {
			return status;
		}

		// if any target is a comment or attachment ignore: it -can- still be mapped but has its own update semantics.
		List<FieldDescriptor<?>> readOnlyFields = fieldMapping.getTargets().stream() //
				// consider only targets that are never writable
				.filter(this::isReadOnlyInAllSchemas) //
				// ignore attachments or comments since they're handled differently
				.filter(FieldDescriptorPredicates.standardField(StandardFields.COMMENTS)
						.or(FieldDescriptorPredicates.standardField(StandardFields.ATTACHMENTS)).negate()) //
				.collect(Collectors.toList());

		// Adds one error per remaining target, naming it by logIdentity.
		for (FieldDescriptor<?> field : readOnlyFields) {
			status//
					.addError(MessageFormat.format("Read only field \"{0}\" cannot be configured as the target of a mapping.",
							field.logIdentity()));
		}
		return status;
	}

	private boolean mappingIsUsedByStateTransitions() {
		// Gathers the model fields of every transition configuration into one list.
		List<FieldDescriptor<?>> fieldsConfiguredInTransitions = transitionConfigurations.stream() //
		.map(StateTransitionConfiguration::getModelFields) //
				.flatMap(Collection::stream) //
				.collect(Collectors.toList());

		List<Field<?>> resolvedInMappingSources = FieldDescriptors.toFields(sourceSchemas.mergedSchema,
				fieldsConfiguredInTransitions);
		// Any field that resolves to a non-empty list counts as use by state transitions.
		return !resolvedInMappingSources.isEmpty();
	}

	/**
	 * If the field is in both schemas, it is read-only only when both copies are; read-only on
	 * retrieval but writable at creation gives false. If the field is in one schema, that copy
	 * decides. If it is in neither, the result is false.
	 */
	private boolean isReadOnlyInAllSchemas(FieldDescriptor<?> descriptor) {
		Optional<Field<?>> field = resolve(descriptor, targetSchemas.schema);
		// An absent creation schema gives an absent creation field.
		Optional<Field<?>> creationField = targetSchemas.creationSchema.flatMap(schema -> resolve(descriptor, schema));
		if (field.isPresent() && creationField.isPresent()) {
			return field.get().isReadOnly() && creationField.get().isReadOnly();
		}
		return (field.isPresent() && field.get().isReadOnly())
				|| (creationField.isPresent() && creationField.get().isReadOnly());
	}

	private Optional<Field<?>> resolve(FieldDescriptor<?> descriptor, Schema schema) {
		// The identity map leaves the value unchanged and yields the declared Optional<Field<?>>
		// type.
		return descriptor.resolveWithin(schema).map(f -> f);
	}
}
