/*
 * Transforms a single-select value into a link to an artifact, using the handle resolution
 * inherited from its base class. The static builder returns an anonymous builder that captures the
 * three collaborators. That builder creates transformations from a configuration and produces
 * fresh unconfigured builders with the same collaborators. copy() goes back through this builder,
 * so a copied transformation shares the collaborators and configuration of the original.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

public class ValueWithLabelToArtifactLinkValueTransformation extends
        ValueWithLabelToArtifactHandleValueTransformation<ArtifactLink> {

    /**
     * The builder and the transformation use the same ID and LABEL, so both identify the
     * transformation the same way.
     */
    private static final String ID = "value-with-label-to-artifact-link";
    private static final String LABEL = "Single Select to Relationship";

    public static ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, ValueWithLabel, ArtifactLink> builder(
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ArtifactByLabelSearcher artifactByLabelSearcher) {
        return new ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<ValueWithLabel, ArtifactLink>(
                ID, LABEL, ValueType.create(ValueWithLabel.class), ValueType.create(ArtifactLink.class),
                valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<ValueWithLabel, ArtifactLink> createTransformation(
                    ValueToArtifactHandleMappingConfiguration configuration) {
                // A null configuration fails here, before any transformation is constructed.
                return new ValueWithLabelToArtifactLinkValueTransformation(Preconditions.checkNotNull(configuration),
                        artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactByLabelSearcher);
            }

            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, ValueWithLabel, ArtifactLink> newUnconfiguredBuilder() {
                // A new unconfigured builder reuses the collaborators captured by this builder.
                return ValueWithLabelToArtifactLinkValueTransformation.builder(artifactHandleWithSummaryProvider,
                        valueMappingValueFormatter, artifactByLabelSearcher);
            }
        };
    }

    protected ValueWithLabelToArtifactLinkValueTransformation(ValueToArtifactHandleMappingConfiguration configuration,
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ArtifactByLabelSearcher artifactByLabelSearcher) {
        super(ID, LABEL, ValueType.create(ArtifactLink.class), configuration, artifactHandleWithSummaryProvider,
                valueMappingValueFormatter, artifactByLabelSearcher);
    }

    @Override
    @Nullable
    public ArtifactLink transform(ValueTransformationContext context, @Nullable ValueWithLabel value)
            throws ValidationException {
        // A null handle, such as from a null input, becomes a null link. Unmapped values have
        // already raised a ValidationException at this point.
        return getTargetLink(transformValueWithLabel(context, value));
    }

    @Nullable
    private ArtifactLink getTargetLink(@Nullable ArtifactHandle targetHandle) {
        return targetHandle != null ? ArtifactLink.create(targetHandle) : null;
    }

    @Override
    public ValueTransformationBuilder<?, ValueWithLabel, ArtifactLink> copy() {
        // The copied builder is configured with the same configuration instance, so the rebuilt
        // transformation maps values identically.
        return builder(getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(),
                getArtifactByLabelSearcher()).configure(getConfiguration());
    }
}
