/*
 * Offers the single-select relationship mapping as a multi-select one. The constructor builds an
 * ArtifactLinkToValueWithLabelValueTransformation from the same configuration and collaborators
 * and hands it to SingleToMultiValueTransformation, which does the per-value work. The static
 * builder returns an anonymous configuration builder whose createTransformation calls this
 * constructor with the collaborators captured from builder's arguments. Those same values are also
 * kept in fields, so copy can replay builder and configure with them.
 */
package com.selvovo.internal.hub.transform.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;

import java.util.List;

public class ArtifactLinkToMultiValueWithLabelValueTransformation extends
		SingleToMultiValueTransformation<ArtifactLink, ValueWithLabel> {

	private static final String ID = "artifact-link-to-multi-value-with-label";
	private static final String LABEL = "Relationship to Multi Select";

	/**
	 * Kept only for copy and getConfiguration; the inner single-value transformation gets its own
	 * reference in the constructor.
	 */
	private final ArtifactHandleToValueMappingConfiguration configuration;

	private final ArtifactHandleWithSummaryProvider handleWithSummaryProvider;
	private final ValueMappingValueFormatter valueMappingValueFormatter;
	private final ArtifactProvider artifactProvider;

	public static ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, ArtifactLink, List<ValueWithLabel>> builder(
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter,
			final ArtifactProvider artifactProvider) {

		// The source type is a plain ArtifactLink, while the target is declared as a multi-value
		// ValueWithLabel type to match the List result.
		return new ArtifactHandleToValueMappingConfigurationValueTransformationBuilder<ArtifactLink, List<ValueWithLabel>>(
				ID, LABEL, ValueType.create(ArtifactLink.class), ValueType.createMultiValueType(ValueWithLabel.class),
				handleWithSummaryProvider, valueMappingValueFormatter) {

			@Override
			protected ValueTransformation<ArtifactLink, List<ValueWithLabel>> createTransformation(
					ArtifactHandleToValueMappingConfiguration configuration) {

				return new ArtifactLinkToMultiValueWithLabelValueTransformation(
						checkNotNull(configuration), handleWithSummaryProvider, valueMappingValueFormatter,
						artifactProvider);
			}

			// Returns a fresh builder made from the same three collaborators rather than this one,
			// so the result carries no configuration yet.
			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, ArtifactLink, List<ValueWithLabel>> newUnconfiguredBuilder() {
				return ArtifactLinkToMultiValueWithLabelValueTransformation.builder(handleWithSummaryProvider,
						valueMappingValueFormatter, artifactProvider);
			}
		};
	}

	protected ArtifactLinkToMultiValueWithLabelValueTransformation(final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter, final ArtifactProvider artifactProvider) {
		// The delegate is built inside the super call, before any field below is set, from exactly
		// the arguments this constructor received.
		super(ID, LABEL, new ArtifactLinkToValueWithLabelValueTransformation(configuration,
				handleWithSummaryProvider, valueMappingValueFormatter, artifactProvider));
		this.configuration = checkNotNull(configuration);
		this.handleWithSummaryProvider = checkNotNull(handleWithSummaryProvider);
		this.valueMappingValueFormatter = checkNotNull(valueMappingValueFormatter);
		this.artifactProvider = artifactProvider;
	}

	@Override
	public ValueTransformationBuilder<?, ArtifactLink, List<ValueWithLabel>> copy() {
		// Rebuilds through the static builder and reapplies the stored configuration, which yields
		// an equivalently configured builder instead of sharing this instance.
		return builder(handleWithSummaryProvider, valueMappingValueFormatter, artifactProvider).configure(configuration);
	}

	ArtifactHandleToValueMappingConfiguration getConfiguration() {
		return configuration;
	}

}
