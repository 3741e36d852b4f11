/*
 * Turns a list of artifact links into a list of labelled values by running one
 * ArtifactLinkToValueWithLabelValueTransformation over each element. The static builder returns an
 * anonymous configuration builder. Its createTransformation constructs this class with the chosen
 * mapping configuration. The constructor wraps that configuration and the three collaborators in
 * the per-link transform, which is the only state this class keeps. transform streams the list
 * through it, and copy and getConfiguration read the configuration and collaborators back out of
 * it.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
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

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class MultiArtifactLinkToMultiValueWithLabelValueTransformation
		extends ValueTransformation<List<ArtifactLink>, List<ValueWithLabel>> {
	private static final String ID = "multi-artifact-link-to-multi-value-with-label";
	private static final String LABEL = "Relationships to Multi Select";

	/**
	 * Holds the configuration, provider, formatter and artifact provider; copy and
	 * getConfiguration read them back through its getters.
	 */
	private final ArtifactLinkToValueWithLabelValueTransformation transform;

	public static ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, List<ArtifactLink>, List<ValueWithLabel>> builder(
			final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter, final ArtifactProvider artifactProvider) {
		// The anonymous builder captures the three collaborators, so the transformation it creates
		// and any fresh unconfigured builder share the same providers and formatter.
		return new ArtifactHandleToValueMappingConfigurationValueTransformationBuilder<List<ArtifactLink>, List<ValueWithLabel>>(
				ID, LABEL, ValueType.createMultiValueType(ArtifactLink.class),
				ValueType.createMultiValueType(ValueWithLabel.class), artifactHandleWithSummaryProvider,
				valueMappingValueFormatter) {

			@Override
			protected ValueTransformation<List<ArtifactLink>, List<ValueWithLabel>> createTransformation(
					final ArtifactHandleToValueMappingConfiguration configuration) {
				// Preconditions.checkNotNull throws a NullPointerException if a transformation is
				// requested without a configuration.
				return new MultiArtifactLinkToMultiValueWithLabelValueTransformation(
						Preconditions.checkNotNull(configuration), artifactHandleWithSummaryProvider,
						valueMappingValueFormatter, artifactProvider);
			}

			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, List<ArtifactLink>, List<ValueWithLabel>> newUnconfiguredBuilder() {
				return MultiArtifactLinkToMultiValueWithLabelValueTransformation.builder(
						artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactProvider);
			}
		};
	}

	protected MultiArtifactLinkToMultiValueWithLabelValueTransformation(
			final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter, final ArtifactProvider artifactProvider) {
		super(ID, LABEL, ValueType.createMultiValueType(ArtifactLink.class),
				ValueType.createMultiValueType(ValueWithLabel.class));

		transform = new ArtifactLinkToValueWithLabelValueTransformation(configuration, artifactHandleWithSummaryProvider,
				valueMappingValueFormatter, artifactProvider);
	}

	@Override
	@Nullable
	public List<ValueWithLabel> transform(final ValueTransformationContext context,
			@Nullable final List<ArtifactLink> value) throws ValidationException {
		// A null list yields an empty immutable list, not null, even though the method is marked
		// Nullable.
		if (value == null) {
			return ImmutableList.of();
		}

		// Links are converted in order and null results are dropped before collecting, which
		// ImmutableList.copyOf needs because it rejects null elements. Example: links [a, b, c]
		// where b converts to null give [va, vc]. A null link is not filtered here and goes to the
		// per-link transform as it is.
		return value.stream()
				.map(v -> transform.transform(context, v))
				.filter(v -> v != null)
				.collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
	}

	@Override
	public ValueTransformationBuilder<?, List<ArtifactLink>, List<ValueWithLabel>> copy() {
		// Rebuilds a builder from the same collaborators and reapplies the current configuration,
		// so the copy converts values the same way this instance does.
		return builder(transform.getHandleWithSummaryProvider(), transform.getValueMappingValueFormatter(),
				transform.getArtifactProvider())
					.configure(transform.getConfiguration());
	}

	ArtifactHandleToValueMappingConfiguration getConfiguration() {
		return transform.getConfiguration();
	}

}
