/*
 * Holds immutable lists of field mappings and constant mappings and validates them against a
 * source schema and a target schema. validate() collects errors in two statuses, one for each
 * side. Field mappings contribute transformation type mismatches and unresolved sources to the
 * source side, and their unresolved targets to the target side. Constant mappings contribute only
 * target checks. Each side that ends up with errors gets a trailing message listing all the fields
 * of its schema, and the target status is then merged into the source status, which is returned.
 * getMappingsFor narrows the whole set to one entity type.
 */
package com.selvovo.hub.mapping;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptorResolutionException;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;

public class EntityMappings {
	private final List<FieldMapping> fieldMappings;
	private final List<ConstantValueMapping> constantMappings;

	/**
	 * Both lists are copied immutably, so a null list or a null element fails here.
	 */
	public EntityMappings(List<FieldMapping> fieldMappings, List<ConstantValueMapping> constantMappings) {
		this.fieldMappings = ImmutableList.copyOf(fieldMappings);
		this.constantMappings = ImmutableList.copyOf(constantMappings);
	}

	public List<FieldMapping> getFieldMappings() {
		return fieldMappings;
	}

	public List<ConstantValueMapping> getConstantMappings() {
		return constantMappings;
	}

	/**
	 * Returns true if either of the two lists is non-empty.
	 */
	public boolean hasMappings() {
		return !fieldMappings.isEmpty() || !constantMappings.isEmpty();
	}

	public ValidationStatus validate(
			@NonNull ValidationSchemaProvider sourceSchemaProvider,
			@NonNull String sourceSchemaLabel,
			@NonNull ValidationSchemaProvider targetSchemaProvider,
			@NonNull String targetSchemaLabel) {
		// The statuses are kept separate so that each schema's field listing is appended only when
		// that side actually had an error.
		ValidationStatus sourceSchemaStatus = new ValidationStatus();
		ValidationStatus targetSchemaStatus = new ValidationStatus();
		validateFieldMappings(
				sourceSchemaProvider,
				sourceSchemaLabel,
				targetSchemaProvider,
				targetSchemaLabel,
				sourceSchemaStatus,
				targetSchemaStatus);
		validateConstantMappings(targetSchemaProvider, targetSchemaLabel, targetSchemaStatus);
		// The listings are added only after every check has run, so isError reflects all the
		// problems found on that side.
		addSchemaMessageToStatusIfHasError(sourceSchemaProvider, sourceSchemaLabel, sourceSchemaStatus);
		addSchemaMessageToStatusIfHasError(targetSchemaProvider, targetSchemaLabel, targetSchemaStatus);
		sourceSchemaStatus.merge(targetSchemaStatus);
		return sourceSchemaStatus;
	}

	/**
	 * Keeps the field mappings that have at least one target of the given entity type, and trims
	 * their targets to that type through withTargetEntityType. Constant mappings are kept or
	 * dropped whole, which suffices because each has exactly one target. For example, a field
	 * mapping with targets of types X and Y, filtered for X, comes back with only the X target and
	 * the same sources and transformation.
	 */
	public EntityMappings getMappingsFor(FieldDescriptor.Origin.EntityType entityType) {
		return
			new EntityMappings(
					getFieldMappings()
							.stream()
							.filter(fm -> fm.hasTargetWithEntityType(entityType))
							.map(fm -> fm.withTargetEntityType(entityType))
							.collect(Collectors.toList()),
					getConstantMappings()
							.stream()
							.filter(cvm -> cvm.hasTargetWithEntityType(entityType))
							.collect(Collectors.toList()));
	}

	/**
	 * For each field mapping, the transformation types are checked first. Then every source
	 * descriptor is resolved in the source schema and every target descriptor in the target
	 * schema.
	 */
	private void validateFieldMappings(
			ValidationSchemaProvider sourceSchemaProvider,
			String sourceSchemaLabel,
			ValidationSchemaProvider targetSchemaProvider,
			String targetSchemaLabel,
			ValidationStatus sourceSchemaStatus,
			ValidationStatus targetSchemaStatus) {
		for (FieldMapping fieldMapping : fieldMappings) {
			validateValueTransformation(fieldMapping, sourceSchemaStatus);
			validateFieldType(fieldMapping.getSources(), sourceSchemaProvider, sourceSchemaLabel, sourceSchemaStatus);
			validateFieldType(fieldMapping.getTargets(), targetSchemaProvider, targetSchemaLabel, targetSchemaStatus);
		}
	}

	/**
	 * Unlike FieldMapping.validate, a null transformation is not an error here. The two sides are
	 * checked independently, so one mapping can produce two errors. When a mapping has several
	 * fields on one side, its type for that side is a tuple type.
	 */
	private void validateValueTransformation(FieldMapping fieldMapping, ValidationStatus status) {
		ValueTransformation<?, ?> transformation = fieldMapping.getValueTransformation();
		if (transformation != null) {
			ValueType<?> transformSourceType = transformation.getSourceType();
			ValueType<?> transformTargetType = transformation.getTargetType();
			ValueType<?> mappingSourceType = fieldMapping.getSourceType();
			ValueType<?> mappingTargetType = fieldMapping.getTargetType();

			if (!transformSourceType.equals(mappingSourceType)) {
				addError(status, "source", fieldMapping, transformSourceType.getName(), mappingSourceType.getName());
			}

			if (!transformTargetType.equals(mappingTargetType)) {
				addError(status, "target", fieldMapping, transformTargetType.getName(), mappingTargetType.getName());
			}
		}
	}

	/**
	 * The side word fills {2} in two places. For example, side "source" with transformation type X
	 * and mapping type Y yields "...because the transformation source type "X" does not match the
	 * field mapping source type "Y"."
	 */
	private void addError(ValidationStatus status, String side, FieldMapping fieldMapping, String transformType,
			String fieldType) {
		status
				.addError(MessageFormat
						.format(
								"The transformation for the field mapping {0} to {1} is invalid because the transformation {2} type \"{3}\" does not match the field mapping {2} type \"{4}\".",
								getFieldLabels(fieldMapping.getSources()),
								getFieldLabels(fieldMapping.getTargets()),
								side,
								transformType,
								fieldType));
	}

	/**
	 * Labels are quoted and joined with a comma and space, so labels a and b give "a", "b".
	 * Mapping.fieldLabels, by contrast, joins them as a,b.
	 */
	private String getFieldLabels(List<FieldDescriptor<?>> fields) {
		return fields
				.stream()
				.map(descriptor -> descriptor.getLabel())
				.map(label -> "\"" + label + "\"")
				.collect(Collectors.joining(", "));
	}

	/**
	 * Constant mappings have no source fields, so only their targets are resolved.
	 */
	private void validateConstantMappings(
			ValidationSchemaProvider targetSchemaProvider,
			String targetSchemaLabel,
			ValidationStatus validationStatus) {
		for (ConstantValueMapping constantMapping : constantMappings) {
			validateFieldType(constantMapping.getTargets(), targetSchemaProvider, targetSchemaLabel, validationStatus);
		}
	}

	private void validateFieldType(List<FieldDescriptor<?>> fieldDescriptors,
			ValidationSchemaProvider entitySchemaProvider,
			String schemaLabel, ValidationStatus validationStatus) {
		fieldDescriptors
				.forEach(
						fieldDescriptor -> validateFieldType(fieldDescriptor, entitySchemaProvider, schemaLabel, validationStatus));
	}

	/**
	 * A FieldDescriptorResolutionException becomes a "could not be resolved" error that carries
	 * the exception, so one bad descriptor does not stop the checks on the others.
	 */
	private <T> void validateFieldType(FieldDescriptor<T> fieldDescriptor,
			ValidationSchemaProvider entitySchema, String schemaLabel, ValidationStatus validationStatus) {
		try {
			validateDescriptorCanBeResolvedInSchemaWithCorrectType(fieldDescriptor, entitySchema, schemaLabel, validationStatus);
		} catch (FieldDescriptorResolutionException e) {
			validationStatus.addError(
					MessageFormat.format(
							"Field \"{0}\" could not be resolved within {1} schema.",
							fieldDescriptor.getLabel(),
							schemaLabel),
					e);
		}
	}

	/**
	 * The provider chooses the schema for each descriptor. If typed resolution fails, resolving
	 * again while ignoring the type tells a field with the wrong type apart from a missing one.
	 * When typed resolution succeeds, nothing is added.
	 */
	private <T> void validateDescriptorCanBeResolvedInSchemaWithCorrectType(FieldDescriptor<T> fieldDescriptor,
			ValidationSchemaProvider entitySchemaProvider, String schemaLabel,
			ValidationStatus validationStatus) {
		Schema entitySchema = entitySchemaProvider.getApplicableSchema(fieldDescriptor);
		Optional<Field<T>> schemaField = fieldDescriptor.resolveWithin(entitySchema);
		if (!schemaField.isPresent()) {
			Optional<Field<?>> schemaFieldWithOtherType = fieldDescriptor.resolveFieldIgnoringType(entitySchema);
			if (schemaFieldWithOtherType.isPresent()) {
				ValueType<?> fieldType = ValueType.create(schemaFieldWithOtherType.get());
				ValueType<?> expectedType = fieldDescriptor.getValueType();
				validationStatus.addError(MessageFormat.format(
						"Field \"{0}\" has an unexpected type in {1} schema; Expected field type to be {2} but was {3}.",
						fieldDescriptor.getLabel(),
						schemaLabel,
						expectedType.getName(),
						fieldType.getName()));
			} else {
				validationStatus.addError(MessageFormat.format(
						"Field \"{0}\" is missing from {1} schema.",
						fieldDescriptor.getLabel(),
						schemaLabel));
			}
		}
	}

	/**
	 * The listing is appended only to a status that already holds an error, so a valid side stays
	 * free of messages.
	 */
	private void addSchemaMessageToStatusIfHasError(ValidationSchemaProvider schemaProvider, String schemaLabel,
			ValidationStatus validationStatus) {
		if (validationStatus.isError()) {
			validationStatus.addError(createSchemaString(schemaProvider, schemaLabel));
		}
	}

	/**
	 * For example, a label of Target produces: Fields in schema "Target": followed by the
	 * provider's rendering of every field.
	 */
	private String createSchemaString(ValidationSchemaProvider schemaProvider, String schemaLabel) {
		return MessageFormat.format("Fields in schema \"{0}\": {1}", schemaLabel, schemaProvider.getAllFieldsString());
	}

}
