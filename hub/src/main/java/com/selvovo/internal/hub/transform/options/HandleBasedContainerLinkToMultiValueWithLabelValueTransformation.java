/*
 * Offers container links as a multi-select value without append handling. The constructor wraps a
 * HandleBasedContainerLinkToValueWithLabelValueTransformation in SingleToMultiValueTransformation,
 * which does the per-value conversion, and transform is not overridden. The builder, copy and
 * field constraint follow the same pattern as the append variant and differ from it only in ID,
 * label and the inherited transform.
 */
package com.selvovo.internal.hub.transform.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;

import java.util.List;

public class HandleBasedContainerLinkToMultiValueWithLabelValueTransformation extends
		SingleToMultiValueTransformation<ContainerLink, ValueWithLabel> {

	private static final String ID = "artifact-link-backed-container-link-to-multi-value-with-label";
	private static final String LABEL = "Container look up to Multi Select";

	/**
	 * Stored so copy can replay builder with the same collaborators; the wrapped single-value
	 * transformation receives its own copies of these references.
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
					ArtifactHandleToValueMappingConfiguration configuration) {

				// checkNotNull rejects a null configuration before the constructor runs; the two
				// collaborators are captured from the enclosing builder call.
				return new HandleBasedContainerLinkToMultiValueWithLabelValueTransformation(checkNotNull(configuration),
						handleWithSummaryProvider, valueMappingValueFormatter);
			}

			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, ContainerLink, List<ValueWithLabel>> newUnconfiguredBuilder() {
				// Hands back a new, unconfigured builder made from the same collaborators.
				return HandleBasedContainerLinkToMultiValueWithLabelValueTransformation.builder(
						handleWithSummaryProvider, valueMappingValueFormatter);
			}
		};
	}

	protected HandleBasedContainerLinkToMultiValueWithLabelValueTransformation(
			final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		// The delegate converts each container link to one labelled option;
		// SingleToMultiValueTransformation supplies the list-shaped result around it.
		super(ID, LABEL, new HandleBasedContainerLinkToValueWithLabelValueTransformation(configuration,
				handleWithSummaryProvider, valueMappingValueFormatter));
		this.artifactHandleWithSummaryProvider = checkNotNull(handleWithSummaryProvider);
		this.configuration = checkNotNull(configuration);
		this.valueMappingValueFormatter = checkNotNull(valueMappingValueFormatter);
	}

	@Override
	public ValueTransformationBuilder<?, ContainerLink, List<ValueWithLabel>> copy() {
		// Rebuilds through the static builder and configures it with the stored configuration, so
		// the copy matches this instance's setup.
		return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter).configure(configuration);
	}

	ArtifactHandleToValueMappingConfiguration getConfiguration() {
		return configuration;
	}

	@Override
	protected boolean satisfiesAdditionalConstraints(final List<Field<?>> sourceFields,
			final List<Field<?>> targetFields) {
		// The target field is ignored, so only the source field is checked, and it must pass the
		// handle-based container link predicate.
		return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
				(sourceField, targetField) -> {
					return ContainerLinkTypePredicate.isHandleBased().test(sourceField);
				});
	}
}
