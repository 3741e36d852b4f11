/*
 * Turns a list of artifact links that must hold at most one element into a single container link.
 * The transform step rejects nothing itself: it returns null for a missing or empty list, takes
 * the only element through the inherited getOnlyElement, and hands it with the same context to a
 * privately built single-link transformation. That same instance also answers the field constraint
 * check, so the list form and the single-link form agree on which fields they accept.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;

import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiArtifactLinkToHandleBasedContainerLinkValueTransformation
        extends MultiValueToSingleValueCopyTransformation<ArtifactLink, ContainerLink> {

    /**
     * Built in the constructor rather than injected, so this class owns its own instance,
     * configured with the two services it receives.
     */
    private final ArtifactLinkToHandleBasedContainerLinkValueTransformation delegate;

    @Inject
    MultiArtifactLinkToHandleBasedContainerLinkValueTransformation(ContainerLookupService containerLookupService,
            TargetFieldSupportsContainerPredicateFactory targetFieldSupportsContainerPredicateFactory) {
        super("multi-artifact-link-to-container-link", "Relationships to Container",
                ValueType.createMultiValueType(ArtifactLink.class), ValueType.create(ContainerLink.class));
        this.delegate = new ArtifactLinkToHandleBasedContainerLinkValueTransformation(containerLookupService,
                targetFieldSupportsContainerPredicateFactory);
    }

    @Override
    public @Nullable ContainerLink transform(ValueTransformationContext context, @Nullable List<ArtifactLink> value)
            throws ValidationException {
        // Null and empty both map to null, so getOnlyElement is only called on a list with at
        // least one element.
        if (value == null || value.isEmpty()) {
            return null;
        }

        return delegate.transform(context, getOnlyElement(value, context));
    }

    @Override
    protected String tooManyValuesErrorMessage(ValueTransformationContext context) {
        // Names the target field's label when the context has a target with a field, e.g. label
        // Parent gives "Parent can only accept a single container, but multiple links were
        // provided."; otherwise it falls back to a sentence with no label.
        return context.getTarget()
                .flatMap(EntityContext::getField)
                .map(f -> MessageFormat.format(
                        "{0} can only accept a single container, but multiple links were provided.", f.getLabel()))
                .orElse("A single container was expected, but multiple links were provided.");
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        return delegate.satisfiesAdditionalConstraints(sourceFields, targetFields);
    }
}
