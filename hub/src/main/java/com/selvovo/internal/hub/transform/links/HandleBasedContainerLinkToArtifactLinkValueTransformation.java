/*
 * Turns a container link with a target into an artifact link pointing at that same target, and
 * returns it only if the target field accepts it. Acceptance is checked through the superclass's
 * fieldAcceptsValue using the injected link predicate factory. The transformation only applies
 * where the source field is a handle-based container link field.
 */
package com.selvovo.internal.hub.transform.links;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class HandleBasedContainerLinkToArtifactLinkValueTransformation
        extends AbstractFilteringArtifactLinkValueTransformation<ContainerLink, ArtifactLink> {

    @Inject
    HandleBasedContainerLinkToArtifactLinkValueTransformation(TargetFieldSupportsLinkPredicateFactory predicateFactory) {
        super("container-link-to-artifact-link", "Container to Relationship", ValueType.create(ContainerLink.class),
                ValueType.create(ArtifactLink.class), predicateFactory);
    }

    @Override
    public @Nullable ArtifactLink transform(ValueTransformationContext context, @Nullable ContainerLink value)
            throws ValidationException {
        // A null value, or a link without a target, yields null instead of an error. The web-link
        // and URI transformations in this package reject a missing target instead.
        if (value != null && value.getTarget() != null) {
            // checkNotNull makes the target's non-nullness explicit for the null annotations,
            // which cannot see the check on the line above.
            ArtifactLink link = ArtifactLink.create(checkNotNull(value.getTarget()));
            // A link the target field rejects is silently dropped as null rather than raising a
            // ValidationException.
            if (!fieldAcceptsValue(context, link)) {
                return null;
            }
            return link;
        }
        return null;
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(//
                sourceFields, targetFields, (sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased()
                        .test(sourceField));
    }
}
