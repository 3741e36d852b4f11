/*
 * Lifts the single container-link-to-artifact-link transformation so that it produces a list of
 * artifact links, relying on SingleToMultiValueTransformation for the wrapping. The single-value
 * instance is constructed here with the injected predicate factory rather than injected as a bean,
 * so it is not the shared component instance. As with the single form, only a handle-based source
 * field qualifies, and the target-field argument is ignored.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class HandleBasedContainerLinkToMultiArtifactLinkValueTransformation
        extends SingleToMultiValueTransformation<ContainerLink, ArtifactLink> {

    @Inject
    HandleBasedContainerLinkToMultiArtifactLinkValueTransformation(
            TargetFieldSupportsLinkPredicateFactory predicateFactory) {
        super("container-link-to-multi-artifact-link", "Container to Relationships",
                new HandleBasedContainerLinkToArtifactLinkValueTransformation(predicateFactory));
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate( //
                sourceFields, targetFields, (sourceField, t) -> ContainerLinkTypePredicate.isHandleBased().test(
                        sourceField));
    }

}
