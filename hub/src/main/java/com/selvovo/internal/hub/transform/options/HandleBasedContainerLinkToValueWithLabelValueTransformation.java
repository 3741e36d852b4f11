/*
 * Converts one container link into a single labelled option. It reuses transformArtifactHandle
 * from ArtifactHandleToValueWithLabelValueTransformation, with ContainerLink::getTarget as the
 * handle accessor. Null input returns null, while a non-null link without a target fails fast. The
 * summary comes directly from the link, so no artifact lookup is needed.
 * satisfiesAdditionalConstraints tests the source field with the handle-based container link
 * predicate. Both multi-select container variants wrap an instance of this class.
 */
package com.selvovo.internal.hub.transform.options;

import static com.google.common.base.Preconditions.checkArgument;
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
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HandleBasedContainerLinkToValueWithLabelValueTransformation extends
		ArtifactHandleToValueWithLabelValueTransformation<ContainerLink> {

	private static final String ID = "artifact-link-backed-container-link-to-value-with-label";

	private static final String LABEL = "Container look up to Single Select";

	public static ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, ContainerLink, ValueWithLabel> builder(
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {

		// Source and target are both single-value types here, unlike the multi-select variants
		// that wrap this class.
		return new ArtifactHandleToValueMappingConfigurationValueTransformationBuilder<ContainerLink, ValueWithLabel>(
				ID, LABEL, ValueType.create(ContainerLink.class), ValueType.create(ValueWithLabel.class),
				handleWithSummaryProvider, valueMappingValueFormatter) {

			@Override
			protected ValueTransformation<ContainerLink, ValueWithLabel> createTransformation(
					ArtifactHandleToValueMappingConfiguration configuration) {

				// checkNotNull turns a null configuration into a NullPointerException before the
				// transformation is built.
				return new HandleBasedContainerLinkToValueWithLabelValueTransformation(checkNotNull(configuration),
						handleWithSummaryProvider, valueMappingValueFormatter);
			}

			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, ContainerLink, ValueWithLabel> newUnconfiguredBuilder() {
				// Produces an unconfigured builder with the same collaborators, not the configured
				// one.
				return HandleBasedContainerLinkToValueWithLabelValueTransformation.builder(handleWithSummaryProvider,
						valueMappingValueFormatter);
			}
		};
	}

	protected HandleBasedContainerLinkToValueWithLabelValueTransformation(
			final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		// The source and target types are fixed here; configuration and collaborators are held by
		// the superclass and read back through its getters in copy.
		super(ID, LABEL, ValueType.create(ContainerLink.class), ValueType.create(ValueWithLabel.class), configuration,
				handleWithSummaryProvider, valueMappingValueFormatter);
	}

	@Override
	public @Nullable
	ValueWithLabel transform(final ValueTransformationContext context, final @Nullable ContainerLink value)
			throws ValidationException {
		// A missing container link maps to no option, and neither the target check nor the handle
		// lookup runs.
		if (value == null) {
			return null;
		}

		// A link with no target throws IllegalArgumentException with this message, rather than
		// passing a null handle on to transformArtifactHandle.
		checkArgument(value.getTarget() != null, "value must have a target");

		// ContainerLink::getTarget lets the inherited code reach the container's handle; the check
		// above guarantees it is non-null at this point.
		return transformArtifactHandle(context, value, ContainerLink::getTarget);
	}

	@Override
	public ValueTransformationBuilder<?, ContainerLink, ValueWithLabel> copy() {
		// Collaborators and configuration come from the superclass getters, so the new builder is
		// configured exactly like this instance.
		return builder(getHandleWithSummaryProvider(), getValueMappingValueFormatter())
				.configure(getConfiguration());
	}

	@Override
	protected boolean satisfiesAdditionalConstraints(final List<Field<?>> sourceFields,
			final List<Field<?>> targetFields) {
		// The lambda ignores the target field, so only the source field's container link type is
		// tested, and it must pass isHandleBased.
		return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
				(sourceField, targetField) -> {
					return ContainerLinkTypePredicate.isHandleBased().test(sourceField);
				});
	}

	@Override
	protected @Nullable String getSummary(ContainerLink value) {
		// Unlike the relationship variant, there is no provider fallback: the link's own summary
		// is returned as is, and it may be null.
		return value.getSummary();
	}

}
