/*
 * Turns a list of labelled values into a list of container links by running one single-value
 * transformation over each element and keeping the non-null results in input order. The static
 * builder returns an anonymous builder whose createTransformation makes a new instance from a
 * configuration. copy goes back through that same builder, reading every collaborator and the
 * configuration off the delegate. The delegate is the only per-instance state, so it owns both the
 * configuration and the services. The transformation's extra constraint check passes only when the
 * target field passes the handle-based container link test.
 */
package com.selvovo.internal.hub.transform.options;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Predicates.notNull;
import static com.google.common.collect.ImmutableList.toImmutableList;
import static com.selvovo.hub.type.ValueType.createMultiValueType;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueToArtifactHandleMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;
import com.selvovo.internal.hub.transform.links.ContainerLookupService;
import com.selvovo.internal.hub.transform.links.StringToContainerLinkValueTransformation;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

public class MultiValueWithLabelToMultiHandleBasedContainerLinkValueTransformation
        extends ValueTransformation<List<ValueWithLabel>, List<ContainerLink>> {

    private static final String ID = "multi-value-with-label-to-multi-handle-based-container-link";
    private static final String LABEL = "Multi Select to Containers";

    /**
     * Does all the per-element work and holds the configuration and services; copy and
     * getConfiguration read them back from here, so this class keeps no copy of its own.
     */
    private final ValueWithLabelToHandleBasedContainerLinkValueTransformation delegate;

    public static ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, List<ContainerLink>> builder(
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ContainerLookupService containerLookupService,
            StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            ArtifactByLabelSearcher artifactByLabelSearcher) {
        // The anonymous builder captures the five arguments, so each transformation it creates and
        // each unconfigured builder it spawns share the same services.
        return new ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<List<ValueWithLabel>, List<ContainerLink>>(
                ID, LABEL, createMultiValueType(ValueWithLabel.class), createMultiValueType(ContainerLink.class),
                valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<List<ValueWithLabel>, List<ContainerLink>> createTransformation(
                    ValueToArtifactHandleMappingConfiguration configuration) {
                // checkNotNull makes a missing configuration fail here with a NullPointerException
                // before the delegate is built.
                return new MultiValueWithLabelToMultiHandleBasedContainerLinkValueTransformation(
                        checkNotNull(configuration), artifactHandleWithSummaryProvider, valueMappingValueFormatter,
                        containerLookupService, stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, List<ContainerLink>> newUnconfiguredBuilder() {
                return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                        stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            @Override
            protected ValueToArtifactHandleMappingConfiguration defaultConfiguration() {
                // Used when nothing was configured: an empty mapping list, the boolean flag off
                // and no optional value.
                return new ValueToArtifactHandleMappingConfiguration(ImmutableList.of(), false, Optional.empty());
            }

        };
    }

    protected MultiValueWithLabelToMultiHandleBasedContainerLinkValueTransformation(
            ValueToArtifactHandleMappingConfiguration configuration,
            ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ContainerLookupService containerLookupService,
            StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            ArtifactByLabelSearcher artifactByLabelSearcher) {
        super(ID, LABEL, createMultiValueType(ValueWithLabel.class), createMultiValueType(ContainerLink.class));
        delegate = new ValueWithLabelToHandleBasedContainerLinkValueTransformation(configuration,
                artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                stringToContainerLinkValueTransformation, artifactByLabelSearcher);
    }

    @Override
    public @Nullable
            List<ContainerLink> transform(ValueTransformationContext context, @Nullable List<ValueWithLabel> value)
                    throws ValidationException {
        // A null source list gives an empty list, not null, so callers always get a list back.
        if (value == null) {
            return ImmutableList.of();
        }
        // Each element goes through the delegate, and null results are dropped before collecting;
        // ImmutableList rejects null elements, so the filter is required. For example, three
        // values whose second maps to null give a two-element list holding the first and third
        // links in that order.
        return value.stream()
                .map(v -> delegate.transform(context, v))
                .filter(notNull())
                .collect(toImmutableList());
    }

    @Override
    public ValueTransformationBuilder<?, List<ValueWithLabel>, List<ContainerLink>> copy() {
        // Rebuilds a builder from the delegate's services, then configures it with the delegate's
        // configuration so it yields an equivalent transformation.
        return builder(delegate.getArtifactHandleWithSummaryProvider(), delegate.getValueMappingValueFormatter(),
                delegate.getContainerLookupService(), delegate.getStringToContainerLinkValueTransformation(),
                delegate.getArtifactByLabelSearcher()).configure(delegate.getConfiguration());
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        // Only the target field is tested: the predicate ignores the source field and requires a
        // handle-based container link on the target, while the shared helper decides how the two
        // field lists are matched.
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
                (sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased().test(targetField));
    }

    ValueToArtifactHandleMappingConfiguration getConfiguration() {
        return delegate.getConfiguration();
    }

}
