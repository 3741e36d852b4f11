/*
 * Turns a multi-select list of ValueWithLabel into a single ArtifactLink. It reduces the list to
 * one element with the inherited getOnlyElement and hands that element to a wrapped
 * ValueWithLabelToArtifactLinkValueTransformation. Instances are made through the static builder,
 * which binds three collaborators; its createTransformation builds the transformation once a
 * configuration is supplied. copy goes the other way, rebuilding such a builder from the wrapped
 * transformation's getters.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class MultiValueWithLabelToArtifactLinkValueTransformation extends
        MultiValueToSingleValueCopyTransformation<ValueWithLabel, ArtifactLink> {

    private static final String ID = "multi-value-with-label-to-artifact-link";
    private static final String LABEL = "Multi Select to Relationship";

    /**
     * Does the per-element conversion and also holds the configuration and collaborators, which
     * copy and getConfiguration read back, so this class keeps no copies of its own.
     */
    private final ValueWithLabelToArtifactLinkValueTransformation transform;

    public static ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, ArtifactLink> builder(
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            final ValueMappingValueFormatter valueMappingValueFormatter,
            final ArtifactByLabelSearcher artifactByLabelSearcher) {
        // Anonymous builder subclass whose ID, LABEL, multi-value source type and single
        // ArtifactLink target type match the ones the constructor passes to super.
        return new ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<List<ValueWithLabel>, ArtifactLink>(
                ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class), ValueType.create(ArtifactLink.class),
                valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<List<ValueWithLabel>, ArtifactLink> createTransformation(
                    ValueToArtifactHandleMappingConfiguration configuration) {
                // checkNotNull makes a null configuration fail here with a NullPointerException
                // rather than being handed to the wrapped transformation.
                return new MultiValueWithLabelToArtifactLinkValueTransformation(Preconditions.checkNotNull(configuration),
                        artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactByLabelSearcher);
            }

            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, ArtifactLink> newUnconfiguredBuilder() {
                // Gives a fresh builder bound to the same three collaborators but carrying no
                // configuration.
                return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, artifactByLabelSearcher);
            }

        };
    }

    protected MultiValueWithLabelToArtifactLinkValueTransformation(ValueToArtifactHandleMappingConfiguration configuration,
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ArtifactByLabelSearcher artifactByLabelSearcher) {
        super(ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class), ValueType.create(ArtifactLink.class));
        transform = new ValueWithLabelToArtifactLinkValueTransformation(configuration, artifactHandleWithSummaryProvider,
                valueMappingValueFormatter, artifactByLabelSearcher);
    }

    @Override
    @Nullable
    public ArtifactLink transform(ValueTransformationContext context, @Nullable List<ValueWithLabel> value)
            throws ValidationException {
        // A null list yields a null link without calling getOnlyElement or the wrapped
        // transformation.
        if (value == null) {
            return null;
        }
        // The context goes both to getOnlyElement and to the wrapped transformation, which
        // converts the single selected ValueWithLabel.
        return transform.transform(context, getOnlyElement(value, context));
    }

    @Override
    public ValueTransformationBuilder<?, List<ValueWithLabel>, ArtifactLink> copy() {
        // Collaborators and configuration come back from the wrapped transformation, so the
        // returned builder is already configured like this instance.
        return builder(transform.getArtifactHandleWithSummaryProvider(), transform.getValueMappingValueFormatter(),
                transform.getArtifactByLabelSearcher()).configure(transform.getConfiguration());
    }

    /**
     * Package-private access to the configuration held by the wrapped transformation.
     */
    ValueToArtifactHandleMappingConfiguration getConfiguration() {
        return transform.getConfiguration();
    }

}
