/*
 * Maps a container link to a multi-select value in append mode. The constructor wraps a
 * HandleBasedContainerLinkToValueWithLabelValueTransformation in SingleToMultiValueTransformation.
 * transform then routes the inherited per-value conversion through ListAppendValueTransformer,
 * passing it the context, the value and super::transform. satisfiesAdditionalConstraints tests
 * only the source field, with the handle-based container link predicate. The configuration and
 * collaborators are stored so copy can rebuild an equivalent builder through the static builder
 * method.
 */
package com.selvovo.internal.hub.transform.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ListAppendValueTransformer;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation extends
		SingleToMultiValueTransformation<ContainerLink, ValueWithLabel> {

	/**
	 * Differs from the non-append container variant's ID, so the two transformations can be told
	 * apart by ID.
	 */
	private static final String ID = "append-handle-backed-container-link-to-multi-value-with-label";
	private static final String LABEL = "Container look up to Multi Select (Append)";

	/**
	 * These three fields feed copy and getConfiguration only; the wrapped single-value
	 * transformation holds its own references.
	 */
	private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;

	private final ArtifactHandleToValueMappingConfiguration configuration;

	private final ValueMappingValueFormatter valueMappingValueFormatter;

	public static ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, ContainerLink, List<ValueWithLabel>> builder(
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {

		return new ArtifactHandleToValueMappingConfigurationValueTransformationBuilder<ContainerLink, List<ValueWithLabel>>(
				ID, LABEL, ValueType.create(ContainerLink.class), ValueType.createMultiValueType(ValueWithLabel.class),
				handleWithSummaryProvider, valueMappingValueFormatter) {

			@Override
			protected ValueTransformation<ContainerLink, List<ValueWithLabel>> createTransformation(
					final ArtifactHandleToValueMappingConfiguration configuration) {

				// checkNotNull rejects a missing configuration with a NullPointerException before
				// any transformation is constructed.
				return new HandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation(
						checkNotNull(configuration), handleWithSummaryProvider, valueMappingValueFormatter);
			}

			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, ContainerLink, List<ValueWithLabel>> newUnconfiguredBuilder() {
				// Returns an unconfigured builder with the same collaborators, not this configured
				// one.
				return HandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation.builder(
						handleWithSummaryProvider, valueMappingValueFormatter);
			}
		};
	}

	protected HandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation(
			final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		// The inner single-value transformation does the per-link lookup; this class only changes
		// how the list result is produced.
		super(ID, LABEL, new HandleBasedContainerLinkToValueWithLabelValueTransformation(configuration,
				handleWithSummaryProvider, valueMappingValueFormatter));
		this.artifactHandleWithSummaryProvider = checkNotNull(handleWithSummaryProvider);
		this.configuration = checkNotNull(configuration);
		this.valueMappingValueFormatter = checkNotNull(valueMappingValueFormatter);
	}

	@Override
	public @Nullable
	List<ValueWithLabel> transform(final ValueTransformationContext context,
			final @Nullable ContainerLink value) throws ValidationException {
		// Passes super::transform as the function to apply, so the per-value conversion inherited
		// from SingleToMultiValueTransformation stays in use, and ListAppendValueTransformer
		// decides how its result is combined. A new transformer is created on every call, so no
		// transformer state carries over between calls.
		return new ListAppendValueTransformer<>().transform(context, value, super::transform);
	}

	@Override
	public ValueTransformationBuilder<?, ContainerLink, List<ValueWithLabel>> copy() {
		// Reapplies the stored configuration to a fresh builder, giving a configured builder equal
		// in setup to this instance.
		return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter).configure(configuration);
	}

	ArtifactHandleToValueMappingConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	protected boolean satisfiesAdditionalConstraints(final List<Field<?>> sourceFields,
			final List<Field<?>> targetFields) {
		// The lambda ignores the target field, so the decision rests on
		// ContainerLinkTypePredicate.isHandleBased accepting the source field.
		return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
				(sourceField, targetField) -> {
					return ContainerLinkTypePredicate.isHandleBased().test(sourceField);
				});
	}

}
