/*
 * Maps one relationship value to a single labelled option by passing it to the inherited
 * transformArtifactHandle logic of ArtifactHandleToValueWithLabelValueTransformation. Null input
 * returns null before any lookup. The only extra collaborator is an ArtifactProvider. getSummary
 * uses it when the link itself has no summary field, and builder and copy pass it along so each
 * rebuilt instance keeps it.
 */
package com.selvovo.internal.hub.transform.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.transform.ArtifactHandleToValueMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

public class ArtifactLinkToValueWithLabelValueTransformation extends
		ArtifactHandleToValueWithLabelValueTransformation<ArtifactLink> {

	private static final String ID = "artifact-link-to-value-with-label";
	private static final String LABEL = "Relationship to Single Select";

	/**
	 * Used only by the fallback lookup in getSummary; the other collaborators live in the
	 * superclass and are read back through its getters.
	 */
	private final ArtifactProvider artifactProvider;

	public static ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, ArtifactLink, ValueWithLabel> builder(
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter, final ArtifactProvider artifactProvider) {

		return new ArtifactHandleToValueMappingConfigurationValueTransformationBuilder<ArtifactLink, ValueWithLabel>(
				ID, LABEL, ValueType.create(ArtifactLink.class), ValueType.create(ValueWithLabel.class),
				handleWithSummaryProvider, valueMappingValueFormatter) {

			@Override
			protected ValueTransformation<ArtifactLink, ValueWithLabel> createTransformation(
					ArtifactHandleToValueMappingConfiguration configuration) {

				return new ArtifactLinkToValueWithLabelValueTransformation(checkNotNull(configuration),
						handleWithSummaryProvider, valueMappingValueFormatter, artifactProvider);
			}

			@Override
			protected ValueTransformationBuilder<ArtifactHandleToValueMappingConfiguration, ArtifactLink, ValueWithLabel> newUnconfiguredBuilder() {
				return ArtifactLinkToValueWithLabelValueTransformation.builder(handleWithSummaryProvider,
						valueMappingValueFormatter, artifactProvider);
			}
		};
	}

	protected ArtifactLinkToValueWithLabelValueTransformation(final ArtifactHandleToValueMappingConfiguration configuration,
			final ArtifactHandleWithSummaryProvider handleWithSummaryProvider,
			final ValueMappingValueFormatter valueMappingValueFormatter, final ArtifactProvider artifactProvider) {
		// The source and target value types are fixed here. The configuration, summary provider
		// and formatter go to the superclass, and copy later reads them back from there.
		super(ID, LABEL, ValueType.create(ArtifactLink.class), ValueType.create(ValueWithLabel.class), configuration,
				handleWithSummaryProvider, valueMappingValueFormatter);
		this.artifactProvider = artifactProvider;
	}

	@Override
	public @Nullable
	ValueWithLabel transform(ValueTransformationContext context, @Nullable ArtifactLink value)
			throws ValidationException {
		// A missing relationship yields no option rather than an error, and no handle lookup takes
		// place.
		if (value == null) {
			return null;
		}
		// ArtifactLink::getTarget tells the inherited code how to reach the linked artifact's
		// handle from the link.
		return transformArtifactHandle(context, value, ArtifactLink::getTarget);
	}

	@Override
	public ValueTransformationBuilder<?, ArtifactLink, ValueWithLabel> copy() {
		// Combines the superclass getters with this class's provider, so the copy is built from
		// the same collaborators and configuration.
		return builder(getHandleWithSummaryProvider(), getValueMappingValueFormatter(), artifactProvider).configure(getConfiguration());
	}

	@Override
	protected @Nullable String getSummary(ArtifactLink value) {
		// Prefers a summary the link already carries. Only when the link's schema lacks the
		// SUMMARY field does it fetch the target artifact, requesting just the standard SUMMARY
		// field, and read the attribute from that.
		if (value.getSchema().hasField(ArtifactFields.SUMMARY)) {
			return value.getAttribute(ArtifactFields.SUMMARY);
		} else {
			return artifactProvider.retrieveArtifactWithStandardFields(value.getTarget(), StandardFields.SUMMARY)
					.getAttribute(ArtifactFields.SUMMARY);
		}
	}

	public ArtifactProvider getArtifactProvider() {
		return artifactProvider;
	}

}
