/*
 * Turns a multi-select list of ValueWithLabel into one handle-based ContainerLink. It picks a
 * single element with the inherited getOnlyElement and passes it to a wrapped
 * ValueWithLabelToHandleBasedContainerLinkValueTransformation. The static builder binds five
 * collaborators and creates the transformation once a configuration is set, and copy rebuilds that
 * builder from the wrapped transformation plus the separately stored string-to-container-link
 * transformation. satisfiesAdditionalConstraints narrows where this transformation can be offered
 * to targets whose field passes the handle-based container link predicate.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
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
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLinkTypePredicate;
import com.selvovo.internal.hub.transform.links.ContainerLookupService;
import com.selvovo.internal.hub.transform.links.StringToContainerLinkValueTransformation;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class MultiValueWithLabelToHandleBasedContainerLinkValueTransformation extends
        MultiValueToSingleValueCopyTransformation<ValueWithLabel, ContainerLink> {

    private static final String ID = "multi-value-with-label-to-artifact-link-backed-container-link";
    private static final String LABEL = "Multi Select to Container look up";

    /**
     * Performs the per-element conversion and supplies the configuration and most collaborators
     * that copy and getConfiguration need.
     */
    private final ValueWithLabelToHandleBasedContainerLinkValueTransformation delegate;
    /**
     * Kept on this instance and handed to the builder in copy, in addition to being passed into
     * the delegate at construction.
     */
    private final StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation;

    public static ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, ContainerLink> builder(
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            final ValueMappingValueFormatter valueMappingValueFormatter,
            final ContainerLookupService containerLookupService,
            final StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            final ArtifactByLabelSearcher artifactByLabelSearcher) {
        // Anonymous builder subclass; its ID, LABEL and types (multi-value ValueWithLabel in,
        // single ContainerLink out) match those the constructor passes to super.
        return new ValueToArtifactHandleMappingConfigurationValueTransformationBuilder<List<ValueWithLabel>, ContainerLink>(
                ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class), ValueType.create(ContainerLink.class),
                valueMappingValueFormatter) {

            @Override
            protected ValueTransformation<List<ValueWithLabel>, ContainerLink> createTransformation(
                    ValueToArtifactHandleMappingConfiguration configuration) {
                // A null configuration is rejected here by checkNotNull with a
                // NullPointerException, so the delegate is always built with a configuration.
                return new MultiValueWithLabelToHandleBasedContainerLinkValueTransformation(
                        Preconditions.checkNotNull(configuration), artifactHandleWithSummaryProvider, valueMappingValueFormatter,
                        containerLookupService, stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

            @Override
            protected ValueTransformationBuilder<ValueToArtifactHandleMappingConfiguration, List<ValueWithLabel>, ContainerLink> newUnconfiguredBuilder() {
                // Returns a new builder with the same five collaborators and no configuration set.
                return builder(artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                        stringToContainerLinkValueTransformation, artifactByLabelSearcher);
            }

        };
    }

    public MultiValueWithLabelToHandleBasedContainerLinkValueTransformation(
            ValueToArtifactHandleMappingConfiguration configuration,
            final ArtifactHandleWithSummaryProvider artifactHandleWithSummaryProvider,
            ValueMappingValueFormatter valueMappingValueFormatter, ContainerLookupService containerLookupService,
            StringToContainerLinkValueTransformation stringToContainerLinkValueTransformation,
            ArtifactByLabelSearcher artifactByLabelSearcher) {
        super(ID, LABEL, ValueType.createMultiValueType(ValueWithLabel.class),
                ValueType.create(ContainerLink.class));

        // The delegate receives every constructor argument, including the configuration, so the
        // delegate alone decides how a selected value maps to a container link.
        delegate = new ValueWithLabelToHandleBasedContainerLinkValueTransformation(configuration,
                artifactHandleWithSummaryProvider, valueMappingValueFormatter, containerLookupService,
                stringToContainerLinkValueTransformation, artifactByLabelSearcher);

        this.stringToContainerLinkValueTransformation = stringToContainerLinkValueTransformation;
    }

    @Override
    @Nullable
    public ContainerLink transform(ValueTransformationContext context, @Nullable List<ValueWithLabel> value)
            throws ValidationException {
        // A null list gives a null result; neither getOnlyElement nor the delegate is called.
        if (value == null) {
            return null;
        }
        // getOnlyElement reduces the list using the context, and the delegate converts that
        // element into the ContainerLink returned.
        return delegate.transform(context, getOnlyElement(value, context));
    }

    @Override
    public ValueTransformationBuilder<?, List<ValueWithLabel>, ContainerLink> copy() {
        // All collaborators except the string-to-container-link transformation come from the
        // delegate's getters, that one from this instance's field, and the builder is then
        // configured with the delegate's configuration.
        return builder(delegate.getArtifactHandleWithSummaryProvider(), delegate.getValueMappingValueFormatter(),
                delegate.getContainerLookupService(), stringToContainerLinkValueTransformation,
                delegate.getArtifactByLabelSearcher()).configure(delegate.getConfiguration());
    }

    /**
     * Package-private access to the configuration held by the delegate.
     */
    ValueToArtifactHandleMappingConfiguration getConfiguration() {
        return delegate.getConfiguration();
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        // The lambda ignores the source field s and tests only the target field t with the
        // handle-based container link predicate; other checks are left to
        // ValueTransformationFieldConstraints and the superclass.
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
                (s, t) -> ContainerLinkTypePredicate.isHandleBased().test(t));
    }

}
