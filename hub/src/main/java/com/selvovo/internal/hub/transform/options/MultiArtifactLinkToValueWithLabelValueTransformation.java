/*
 * Reduces a list of artifact links to one labelled value. The inherited getOnlyElement picks a
 * single link, and an ArtifactLinkToValueWithLabelValueTransformation converts it. The builder
 * creates instances only with a non-null mapping configuration. The constructor hands that
 * configuration and the collaborators to the per-link transform, which is the only state kept.
 * copy rebuilds a builder from that transform's getters and reapplies its configuration.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class MultiArtifactLinkToValueWithLabelValueTransformation
		extends MultiValueToSingleValueCopyTransformation<ArtifactLink, ValueWithLabel> {
	private static final String ID = "multi-artifact-link-to-value-with-label";
	private static final String LABEL = "Relationships to Single Select";

	private final ArtifactLinkToValueWithLabelValueTransformation transform;

	public static ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, List<ArtifactLink>, ValueWithLabel> builder(
			final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter, final ArtifactProvider artifactProvider) {
		// Declares a multi-value source type but a single-value target type, matching what the
		// constructor passes to super.
		return new ArtifactHandleToValueMappingConfigurationValueTransformationBuilder<List<ArtifactLink>, ValueWithLabel>(
				ID, LABEL, ValueType.createMultiValueType(ArtifactLink.class), ValueType.create(ValueWithLabel.class),
				artifactHandleWithSummaryProvider, valueMappingValueFormatter) {

			@Override
			protected ValueTransformation<List<ArtifactLink>, ValueWithLabel> createTransformation(
					final ArtifactHandleToValueMappingConfiguration configuration) {
				// checkNotNull makes a missing configuration fail with a NullPointerException when
				// the transformation is created.
				return new MultiArtifactLinkToValueWithLabelValueTransformation(Preconditions.checkNotNull(configuration),
						artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactProvider);
			}

			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, List<ArtifactLink>, ValueWithLabel> newUnconfiguredBuilder() {
				// A fresh unconfigured builder is made from the same captured collaborators, so it
				// can be configured again independently.
				return MultiArtifactLinkToValueWithLabelValueTransformation.builder(artifactHandleWithSummaryProvider,
						valueMappingValueFormatter, artifactProvider);
			}
		};
	}

	protected MultiArtifactLinkToValueWithLabelValueTransformation(
			final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter, final ArtifactProvider artifactProvider) {
		super(ID, LABEL, ValueType.createMultiValueType(ArtifactLink.class), ValueType.create(ValueWithLabel.class));

		transform = new ArtifactLinkToValueWithLabelValueTransformation(configuration, artifactHandleWithSummaryProvider,
				valueMappingValueFormatter, artifactProvider);
	}

	@Override
	@Nullable
	public ValueWithLabel transform(final ValueTransformationContext context, @Nullable final List<ArtifactLink> value)
			throws ValidationException {
		// Only null returns early; an empty list still goes to getOnlyElement, whose handling then
		// decides the outcome.
		if (value == null) {
			return null;
		}

		// The context goes to getOnlyElement as well as to the conversion, and whatever the
		// per-link transform returns, null included, is returned unchanged.
		return transform.transform(context, getOnlyElement(value, context));
	}

	@Override
	public ValueTransformationBuilder<?, List<ArtifactLink>, ValueWithLabel> copy() {
		// Same collaborators plus the current configuration, so the copied builder yields an
		// equivalent transformation.
		return builder(transform.getHandleWithSummaryProvider(), transform.getValueMappingValueFormatter(),
				transform.getArtifactProvider()).configure(transform.getConfiguration());
	}

	/**
	 * Package-private accessor for the configuration held by the per-link transform.
	 */
	ArtifactHandleToValueMappingConfiguration getConfiguration() {
		return transform.getConfiguration();
	}

}
