/*
 * Maps one or more source field descriptors to one or more target descriptors, optionally through
 * a value transformation. The factories accept schema Fields or descriptors, and all of them end
 * in the package-private constructor. That constructor requires a non-empty source list, while
 * Mapping enforces a non-empty target list. With several sources, the source type is a tuple of
 * their types, the same rule Mapping applies to targets. validate() reports a missing
 * transformation or mismatched types, and getSourcesIn and hasSourceField resolve the source
 * descriptors against concrete fields.
 */
package com.selvovo.hub.mapping;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class FieldMapping extends Mapping {
	private final List<FieldDescriptor<?>> sources;

	/**
	 * Converts each Field with FieldDescriptor.from and keeps the input order.
	 */
	private static List<FieldDescriptor<?>> toFieldDescriptors(List<Field<?>> fields) {
		return fields.stream().map(FieldDescriptor::from).collect(Collectors.toList());
	}

	public static FieldMapping create(Field<?> sourceField, Field<?> targetField,
			@Nullable ValueTransformation<?, ?> valueTransformation) {
		return create(FieldDescriptor.from(sourceField), FieldDescriptor.from(targetField), valueTransformation);
	}

	/**
	 * These checks give named messages before ImmutableList.of, which would otherwise reject a
	 * null with a generic exception.
	 */
	public static FieldMapping create(FieldDescriptor<?> sourceField, FieldDescriptor<?> targetField,
			@Nullable ValueTransformation<?, ?> valueTransformation) {
		Preconditions.checkNotNull(sourceField, "Must provide a sourceField");
		Preconditions.checkNotNull(targetField, "Must provide a targetField");
		return create(ImmutableList.of(sourceField), ImmutableList.of(targetField), valueTransformation);
	}

	public static FieldMapping create(List<FieldDescriptor<?>> sources, List<FieldDescriptor<?>> targets,
			@Nullable ValueTransformation<?, ?> valueTransformation) {
		return new FieldMapping(sources, targets, valueTransformation);
	}

	/**
	 * The null checks must come before toFieldDescriptors, which would otherwise stream over a
	 * null list.
	 */
	public static FieldMapping from(List<Field<?>> sources, List<Field<?>> targets,
			@Nullable ValueTransformation<?, ?> valueTransformation) {
		Preconditions.checkNotNull(sources, "Must provide sources");
		Preconditions.checkNotNull(targets, "Must provide targets");
		return create(toFieldDescriptors(sources), toFieldDescriptors(targets), valueTransformation);
	}

	/**
	 * super checks the targets first, so when both lists are invalid the target message is the one
	 * raised. Sources are copied immutably.
	 */
	FieldMapping(List<FieldDescriptor<?>> sources, List<FieldDescriptor<?>> targets,
			@Nullable ValueTransformation<?, ?> valueTransformation) {
		super(targets, valueTransformation);
		Preconditions.checkNotNull(sources, "Must provide sources");
		Preconditions.checkArgument(!sources.isEmpty(), "At least one source must be provided");
		this.sources = ImmutableList.copyOf(sources);
	}

	public List<FieldDescriptor<?>> getSources() {
		return sources;
	}

	/**
	 * Resolves each source descriptor against a one-element list holding the given field, and
	 * returns true if any of them resolves.
	 */
	public boolean hasSourceField(Field<?> field) {
		Preconditions.checkNotNull(field, "Must provide field");
		List<Field<?>> list = Arrays.asList(field);

		return sources.stream().anyMatch(descriptor -> descriptor.resolveWithin(list).isPresent());
	}

	/**
	 * Sources that cannot be resolved are dropped without any error, so the result can be shorter
	 * than getSources(). The remaining fields keep the order of the sources.
	 */
	public List<Field<?>> getSourcesIn(Schema sourceSchema) {
		Preconditions.checkNotNull(sourceSchema, "Must provide sourceSchema");
		return getSources()
				.stream()
				.map(descriptor -> descriptor.resolveWithin(sourceSchema))
				.filter(Optional::isPresent)
				.collect(Collectors.mapping(Optional::get, ImmutableList.toImmutableList()));
	}

	public ValidationStatus validate() {
		ValidationStatus validationStatus = new ValidationStatus();
		validateValueTransformation(validationStatus);
		return validationStatus;
	}

	/**
	 * When both sides mismatch, a single combined message is added instead of two. The
	 * transformation's own validation is merged whether or not the types matched.
	 */
	private void validateValueTransformation(ValidationStatus validationStatus) {
		final ValueTransformation<?, ?> valueTransformation = getValueTransformation();
		if (valueTransformation == null) {
			validationStatus
					.addError(MessageFormat.format("Must provide a value transformation for field mapping {0}.", name()));
		} else {
			boolean sourceFieldTypeMatches = valueTransformation.getSourceType().equals(getSourceType());
			boolean targetFieldTypeMatches = valueTransformation.getTargetType().equals(getTargetType());
			if (!sourceFieldTypeMatches && !targetFieldTypeMatches) {
				validationStatus
						.addError(
								MessageFormat.format("Value transformation {0} cannot be applied in field mapping {1} since the transformation cannot accept the data types of the source field {2} and target field {3}.",
										valueTransformation.getLabel(), name(), fieldLabels(getSources()), fieldLabels(getTargets())));
			} else if (!sourceFieldTypeMatches) {
				validationStatus
						.addError(
								MessageFormat.format("Value transformation {0} cannot be applied in field mapping {1} since the transformation cannot accept the data type of the source field {2}.",
										valueTransformation.getLabel(), name(), fieldLabels(getSources())));
			} else if (!targetFieldTypeMatches) {
				validationStatus
						.addError(
								MessageFormat.format("Value transformation {0} cannot be applied in field mapping {1} since the transformation cannot accept the data type of the target field {2}.",
										valueTransformation.getLabel(), name(), fieldLabels(getTargets())));

			}
			validationStatus.merge(valueTransformation.copy().validate());
		}
	}

	/**
	 * A single source gives its own type; several sources give a tuple type.
	 */
	ValueType<?> getSourceType() {
		return super.getType(sources);
	}

	@Override
	public String name() {
		return MessageFormat.format("{0} -> {1}", fieldLabels(sources), fieldLabels(getTargets()));
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(FieldMapping.class).add("sources", sources)
				.add("targets", getTargets()).add("valueTransformation", getValueTransformation()).toString();
	}

	/**
	 * When every target already has the entity type, the same instance is returned. Otherwise a
	 * new mapping is built with only the matching targets. An empty filtered list would make the
	 * constructor throw, which is why EntityMappings first filters with hasTargetWithEntityType.
	 */
	FieldMapping withTargetEntityType(FieldDescriptor.Origin.EntityType entityType) {
		if (getTargets().stream().allMatch(fd -> fd.getOrigin().getEntityType() == entityType)) {
			return this;
		} else {
			return
				create(
						getSources(),
						getTargets().stream().filter(fd -> fd.getOrigin().getEntityType() == entityType).collect(Collectors.toList()),
						getValueTransformation());
		}
	}
}
