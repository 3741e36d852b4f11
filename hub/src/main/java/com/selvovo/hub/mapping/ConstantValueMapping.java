/*
 * Maps one or more constant values into exactly one target field, optionally through a value
 * transformation. The constructor passes the target to the Mapping base as a one-element list.
 * When a transformation is given, the constructor also checks that every constant has the kind the
 * transformation's source type expects: a plain string, a string list or an artifact link.
 * validate() reports a missing transformation, or a transformation whose target type differs from
 * the target field's type, and then merges the transformation's own validation. name() and
 * toString() render the constants and the target for messages.
 */
package com.selvovo.hub.mapping;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ConstantValueMapping extends Mapping {
	private final List<ConstantValue> values;

	/**
	 * Picks the per-value check by comparing the transformation's source type with three ValueType
	 * forms. Any other source type fails at once with IllegalArgumentException, so a constant
	 * mapping with a transformation can only be built for these three kinds. An empty values list
	 * passes, since nothing is checked.
	 */
	private static void validateTransform(ValueTransformation<?, ?> valueTransformation,
			List<ConstantValue> values) {
		if (valueTransformation.getSourceType().equals(ValueType.create(String.class))) {
			values.stream().forEach(value -> validateStringsMapping(value));
		} else if (valueTransformation.getSourceType().equals(ValueType.createMultiValueType(String.class))) {
			values.stream().forEach(value -> validateListOfStringsMapping(value));
		} else if (valueTransformation.getSourceType().equals(ValueType.create(ArtifactLink.class))) {
			values.stream().forEach(value -> validateArtifactLinkMapping(value));
		} else {
			throw new IllegalArgumentException("valueTransform must accept a String, String List or ArtifactLink source");
		}
	}

	/**
	 * A string constant must fill only the single-value slot: if the artifact-link slot or the
	 * list slot is also present, the check fails even though the string is there.
	 */
	private static void validateStringsMapping(ConstantValue value) {
		Preconditions.checkArgument(value.getValue().isPresent() && !value.getArtifactLinkValue().isPresent() && !value.getValues().isPresent(),
				"values must all be strings");
	}

	/**
	 * The reverse of the string check: only the list slot may be present.
	 */
	private static void validateListOfStringsMapping(ConstantValue value) {
		Preconditions.checkArgument(
				!value.getValue().isPresent() && !value.getArtifactLinkValue().isPresent() && value.getValues().isPresent(),
				"values must all be a list of strings");
	}

	/**
	 * Only the artifact-link slot may be present; a constant that also has a string or a list is
	 * rejected.
	 */
	private static void validateArtifactLinkMapping(ConstantValue value) {
		Preconditions.checkArgument(value.getArtifactLinkValue().isPresent() && !value.getValue().isPresent() && !value.getValues().isPresent(),
				"values must all be artifact links");
	}

	/**
	 * The null check on values has to run before validateTransform, which streams over the list. A
	 * null transformation skips the kind checks entirely, and the missing transformation is only
	 * reported later by validate().
	 */
	ConstantValueMapping(List<ConstantValue> values, FieldDescriptor<?> targetField,
			@Nullable ValueTransformation<?, ?> valueTransformation) {
		super(ImmutableList.of(Preconditions.checkNotNull(targetField, "Must provide a targetField")), valueTransformation);
		Preconditions.checkNotNull(values, "Must provide values");
		if (valueTransformation != null) {
			validateTransform(valueTransformation, values);
		}
		// ImmutableList.copyOf takes a snapshot, so later changes to the caller's list do not
		// affect this mapping, and it throws on null elements.
		this.values = ImmutableList.copyOf(Preconditions.checkNotNull(values, "Must provide values"));
	}

	public List<ConstantValue> getValues() {
		return values;
	}

	/**
	 * getOnlyElement cannot fail here, because the constructor always hands the base exactly one
	 * target.
	 */
	public FieldDescriptor<?> getTarget() {
		return Iterables.getOnlyElement(getTargets());
	}

	public static ConstantValueMapping create(String sourceValue, Field<?> targetField,
			@Nullable ValueTransformation<?, ?> valueTransformation) {
		return create(sourceValue, FieldDescriptor.from(targetField), valueTransformation);
	}

	public static ConstantValueMapping create(String sourceValue, FieldDescriptor<?> targetField,
			@Nullable ValueTransformation<?, ?> valueTransformation) {
		// Wraps the single string in a one-element list, so it goes through the same constructor
		// checks as the list form.
		return create(ImmutableList.of(ConstantValue.createWithString(Optional.empty(), sourceValue)), targetField, valueTransformation);
	}

	public static ConstantValueMapping create(List<ConstantValue> values, FieldDescriptor<?> targetField,
			@Nullable ValueTransformation<?, ?> valueTransformation) {
		return new ConstantValueMapping(values, targetField, valueTransformation);
	}

	/**
	 * Problems are collected into a new status and returned rather than thrown.
	 */
	public ValidationStatus validate() {
		ValidationStatus validationStatus = new ValidationStatus();
		validateValueTransformation(validationStatus);
		return validationStatus;
	}

	private void validateValueTransformation(ValidationStatus validationStatus) {
		final ValueTransformation<?, ?> valueTransformation = getValueTransformation();
		if (valueTransformation == null) {
			validationStatus
					.addError(MessageFormat.format("Must provide a value transformation for field mapping {0}.", name()));
		} else {
			// Only the target side is compared here. The source side consists of constants, whose
			// kinds the constructor already matched against the transformation's source type.
			boolean targetFieldTypeMatches = valueTransformation.getTargetType().equals(getTargetType());
			if (!targetFieldTypeMatches) {
				validationStatus
						.addError(
								MessageFormat.format("Value transformation {0} cannot be applied in field mapping {1} since the transformation cannot accept the data type of the target field {2}.",
										valueTransformation.getLabel(), name(), fieldLabels(getTargets())));
			}
			// Runs the validation on a copy of the transformation and merges its errors into this
			// status.
			validationStatus.merge(valueTransformation.copy().validate());

		}
	}

	@Override
	public String name() {
		// For example, constants "A" and "B" targeting a field labelled Status produce "A,B ->
		// Status", because both the constants and the labels are joined with a bare comma.
		String sourceValueName = values.stream().map(v -> constantValueToString(v)).collect(Collectors.joining(","));
		return MessageFormat.format("{0} -> {1}", sourceValueName, fieldLabels(getTargets()));
	}

	/**
	 * Checks the list slot first, then the single value. Any other constant, which includes
	 * artifact-link constants, is shown as the fixed text "Artifact Link" rather than its content.
	 */
	private String constantValueToString(ConstantValue constantValue) {
		if (constantValue.getValues().isPresent()) {
			return constantValue.getValues().get().toString();
		} else {
			if (constantValue.getValue().isPresent()) {
				return constantValue.getValue().get().toString();
			} else {
				return ("Artifact Link");
			}
		}
	}

	@Override
	public String toString() {
		// get(0) is the one and only target, as guaranteed by the constructor.
		return MoreObjects.toStringHelper(ConstantValueMapping.class)
				.add("values", values)
				.add("target", getTargets().get(0))
				.add("valueTransformation", getValueTransformation())
				.toString();
	}
}
