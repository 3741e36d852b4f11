/*
 * Produces labelled values for a list of handle-based container links by wrapping the list
 * conversion of MultiHandleBasedContainerLinkToMultiValueWithLabelValueTransformation in a
 * ListAppendValueTransformer. The constructor builds that delegate from the same configuration and
 * collaborators. The provider and formatter are also kept in fields, so copy can rebuild an
 * equivalent builder while reading the configuration back from the delegate. Like the delegate,
 * the field check admits only a handle-based container-link source field.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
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
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class MultiHandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation
		extends ValueTransformation<List<ContainerLink>, List<ValueWithLabel>> {
	private static final String ID = "append-multi-handle-based-container-link-to-multi-value-with-label";
	private static final String LABEL = "Containers to Multi Select (Append)";

	/**
	 * Used only by copy, which needs the same provider and formatter to rebuild the builder.
	 */
	private final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider;
	private final ValueMappingValueFormatter valueMappingValueFormatter;
	/**
	 * Does the actual per-element conversion and holds the configuration; this class keeps no
	 * configuration of its own.
	 */
	private final MultiHandleBasedContainerLinkToMultiValueWithLabelValueTransformation delegate;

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
				// checkNotNull rejects a missing configuration with a NullPointerException before
				// the constructor runs.
				return new MultiHandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation(
						Preconditions.checkNotNull(configuration), handleWithSummaryProvider, valueMappingValueFormatter);
			}

			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, List<ContainerLink>, List<ValueWithLabel>> newUnconfiguredBuilder() {
				// Returns a new, unconfigured builder over the same captured provider and
				// formatter.
				return MultiHandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation.builder(
						handleWithSummaryProvider, valueMappingValueFormatter);
			}
		};
	}

	MultiHandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation(
			final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		super(ID, LABEL, ValueType.createMultiValueType(ContainerLink.class),
				ValueType.createMultiValueType(ValueWithLabel.class));
		this.artifactHandleWithSummaryProvider = artifactHandleWithSummaryProvider;
		this.valueMappingValueFormatter = valueMappingValueFormatter;

		// The delegate receives the same configuration and collaborators, so copy can recover the
		// configuration from it alone.
		delegate = new MultiHandleBasedContainerLinkToMultiValueWithLabelValueTransformation(
				configuration, artifactHandleWithSummaryProvider, valueMappingValueFormatter);
	}

	@Override
	@Nullable
	public List<ValueWithLabel> transform(final ValueTransformationContext context,
			@Nullable final List<ContainerLink> value) throws ValidationException {

		// A new ListAppendValueTransformer is made on each call, and the input, null included, is
		// handed over unchecked together with delegate::transform. The delegate itself turns null
		// or empty input into an empty list and fails on a link without a target.
		return new ListAppendValueTransformer<>()
				.transform(context, value, delegate::transform);
	}

	@Override
	public ValueTransformationBuilder<?, List<ContainerLink>, List<ValueWithLabel>> copy() {
		// Provider and formatter come from this class's fields and the configuration from the
		// delegate; together they match the original construction.
		return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter)
					.configure(delegate.getConfiguration());
	}

	@Override
	protected boolean satisfiesAdditionalConstraints(final List<Field<?>> sourceFields,
			final List<Field<?>> targetFields) {
		// Repeats the delegate's check: the lambda tests only the source field with
		// ContainerLinkTypePredicate.isHandleBased and ignores the target field.
		return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
				(sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased().test(sourceField));
	}

	/**
	 * Package-private view of the delegate's configuration.
	 */
	ArtifactHandleToValueMappingConfiguration getConfiguration() {
		return delegate.getConfiguration();
	}

}
