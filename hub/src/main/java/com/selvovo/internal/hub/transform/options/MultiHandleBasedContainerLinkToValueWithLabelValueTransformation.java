/*
 * Reduces a list of container links to one labelled value. The inherited getOnlyElement picks a
 * single link, which must have a target, and
 * HandleBasedContainerLinkToValueWithLabelValueTransformation converts it. The builder creates
 * instances only with a non-null configuration, which the constructor hands to the delegate along
 * with the provider and formatter. copy and getConfiguration read everything back from the
 * delegate, and the field check limits the source to a handle-based container-link field.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class MultiHandleBasedContainerLinkToValueWithLabelValueTransformation
		extends MultiValueToSingleValueCopyTransformation<ContainerLink, ValueWithLabel> {
	private static final String ID = "multi-handle-based-container-link-to-value-with-label";
	private static final String LABEL = "Containers to Single Select";

	/**
	 * Holds the configuration, provider and formatter; copy reads them back through its getters.
	 */
	private final HandleBasedContainerLinkToValueWithLabelValueTransformation delegate;

	public static ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, List<ContainerLink>, ValueWithLabel> builder(
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		return new ArtifactHandleToValueMappingConfigurationValueTransformationBuilder<List<ContainerLink>, ValueWithLabel>(
				ID, LABEL, ValueType.createMultiValueType(ContainerLink.class), ValueType.create(ValueWithLabel.class),
				handleWithSummaryProvider, valueMappingValueFormatter) {

			@Override
			protected ValueTransformation<List<ContainerLink>, ValueWithLabel> createTransformation(
					final ArtifactHandleToValueMappingConfiguration configuration) {
				// checkNotNull makes creation without a configuration fail with a
				// NullPointerException.
				return new MultiHandleBasedContainerLinkToValueWithLabelValueTransformation(
						Preconditions.checkNotNull(configuration), handleWithSummaryProvider, valueMappingValueFormatter);
			}

			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, List<ContainerLink>, ValueWithLabel> newUnconfiguredBuilder() {
				return MultiHandleBasedContainerLinkToValueWithLabelValueTransformation.builder(
						handleWithSummaryProvider, valueMappingValueFormatter);
			}
		};
	}

	protected MultiHandleBasedContainerLinkToValueWithLabelValueTransformation(
			final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter) {
		super(ID, LABEL, ValueType.createMultiValueType(ContainerLink.class), ValueType.create(ValueWithLabel.class));

		delegate = new HandleBasedContainerLinkToValueWithLabelValueTransformation(configuration,
				handleWithSummaryProvider, valueMappingValueFormatter);
	}

	@Override
	@Nullable
	public ValueWithLabel transform(final ValueTransformationContext context,
			@Nullable final List<ContainerLink> value) throws ValidationException {
		// Null and empty input return null without reaching getOnlyElement. The list variant
		// returns an empty list in this case.
		if (value == null || value.isEmpty()) {
			return null;
		}

		// checkNotNull turns a null result from getOnlyElement into a NullPointerException, so
		// validateTarget never receives a null link.
		ContainerLink container = Preconditions.checkNotNull(getOnlyElement(value, context));
		// Validation runs before conversion, so a link without a target fails with a validation
		// exception instead of reaching the delegate.
		validateTarget(container);
		return delegate.transform(context, container);
	}

	// ++ Private Methods ++

	private void validateTarget(final ContainerLink container) {
		// The container fills the {0} placeholder; the thrown exception is whatever
		// ValidationStatus.toException builds from this message.
		if (container.getTarget() == null) {
			throw ValidationStatus.builder()
					.add("Container \"{0}\" must have a handle.", container)
					.toException();
		}
	}

	// ++ Overridden Methods ++

	@Override
	public ValueTransformationBuilder<?, List<ContainerLink>, ValueWithLabel> copy() {
		// Rebuilds from the delegate's provider and formatter and reapplies its configuration,
		// giving an equivalent transformation.
		return builder(delegate.getHandleWithSummaryProvider(), delegate.getValueMappingValueFormatter())
				.configure(delegate.getConfiguration());
	}

	@Override
	protected boolean satisfiesAdditionalConstraints(final List<Field<?>> sourceFields,
			final List<Field<?>> targetFields) {
		// Only the source field is tested, against ContainerLinkTypePredicate.isHandleBased; the
		// target field is ignored by the lambda.
		return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
				(sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased().test(sourceField));
	}

	// ++ Public Methods ++

	public ArtifactHandleToValueMappingConfiguration getConfiguration() {
		// Exposes the delegate's configuration, the same one copy reapplies.
		return delegate.getConfiguration();
	}

}
