/*
 * Converts a list of container links into a list of labelled values, one element at a time,
 * through HandleBasedContainerLinkToValueWithLabelValueTransformation. Null elements are skipped.
 * Each remaining link must have a target before it is converted; a missing target aborts the whole
 * call with a validation exception. The delegate holds the configuration and collaborators, so
 * copy and getConfiguration read them from it. The field check accepts only a handle-based
 * container-link source field.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class MultiHandleBasedContainerLinkToMultiValueWithLabelValueTransformation
		extends AbstractValueTransformation<List<ContainerLink>, List<ValueWithLabel>> {
	private static final String ID = "multi-handle-based-container-link-to-multi-value-with-label";
	private static final String LABEL = "Containers to Multi Select";

	/**
	 * Holds configuration, provider and formatter; this class keeps no other state.
	 */
	private final HandleBasedContainerLinkToValueWithLabelValueTransformation delegate;

	public static ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, List<ContainerLink>, List<ValueWithLabel>> builder(
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		return new ArtifactHandleToValueMappingConfigurationValueTransformationBuilder<List<ContainerLink>, List<ValueWithLabel>>(
				ID, LABEL, ValueType.createMultiValueType(ContainerLink.class),
				ValueType.createMultiValueType(ValueWithLabel.class), handleWithSummaryProvider,
				valueMappingValueFormatter) {

			@Override
			protected ValueTransformation<List<ContainerLink>, List<ValueWithLabel>> createTransformation(
					final ArtifactHandleToValueMappingConfiguration configuration) {
				// checkNotNull turns a missing configuration into a NullPointerException at
				// creation time.
				return new MultiHandleBasedContainerLinkToMultiValueWithLabelValueTransformation(
						Preconditions.checkNotNull(configuration), handleWithSummaryProvider, valueMappingValueFormatter);
			}

			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, List<ContainerLink>, List<ValueWithLabel>> newUnconfiguredBuilder() {
				return MultiHandleBasedContainerLinkToMultiValueWithLabelValueTransformation.builder(
						handleWithSummaryProvider, valueMappingValueFormatter);
			}
		};
	}

	protected MultiHandleBasedContainerLinkToMultiValueWithLabelValueTransformation(
			final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		super(ID, LABEL, ValueType.createMultiValueType(ContainerLink.class),
				ValueType.createMultiValueType(ValueWithLabel.class));

		delegate = new HandleBasedContainerLinkToValueWithLabelValueTransformation(configuration,
				handleWithSummaryProvider, valueMappingValueFormatter);
	}

	@Override
	@Nullable
	public List<ValueWithLabel> transform(final ValueTransformationContext context,
			@Nullable final List<ContainerLink> value) throws ValidationException {
		// Null and empty input both give an empty list, never null.
		if (value == null || value.isEmpty()) {
			return Collections.emptyList();
		}

		// The stream is lazy, so each link is null-filtered, validated and converted before the
		// next one is touched. An exception on a later link therefore discards the results already
		// produced. Example: [a, null, b] with targets on a and b, where b converts to null, gives
		// [va]; if b had no target, the call fails instead.
		return value.stream()
					.filter(Predicates.notNull())
					.peek(this::validateTarget)
					.map(container -> delegate.transform(context, container))
					.filter(Predicates.notNull())
					.collect(Collectors.toList());
	}

	@Override
	public ValueTransformationBuilder<?, List<ContainerLink>, List<ValueWithLabel>> copy() {
		// Provider, formatter and configuration all come from the delegate, so the copy is built
		// exactly as this instance was.
		return builder(delegate.getHandleWithSummaryProvider(), delegate.getValueMappingValueFormatter())
					.configure(delegate.getConfiguration());
	}

	@Override
	protected boolean satisfiesAdditionalConstraints(final List<Field<?>> sourceFields,
			final List<Field<?>> targetFields) {
		// The lambda tests only the source field against ContainerLinkTypePredicate.isHandleBased;
		// the target field plays no part.
		return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
				(sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased().test(sourceField));
	}

	/**
	 * Public, so other transformations can read the configuration that this class holds only
	 * through its delegate.
	 */
	public ArtifactHandleToValueMappingConfiguration getConfiguration() {
		return delegate.getConfiguration();
	}

	/**
	 * Invoked from peek, so as declared it throws only unchecked exceptions. The container itself
	 * fills the {0} placeholder of the message.
	 */
	private void validateTarget(final ContainerLink container) {
		if (container.getTarget() == null) {
			throw ValidationStatus.builder()
					.add("Container \"{0}\" must have a handle.", container)
					.toException();
		}
	}
}
