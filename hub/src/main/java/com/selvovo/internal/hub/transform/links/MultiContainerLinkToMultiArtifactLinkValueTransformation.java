/*
 * Converts a list of container links into a list of artifact links. It passes each element to the
 * injected handle-based single-link transformation and keeps the non-null results, in source
 * order, as an immutable list. The same single-link transformation also decides which source and
 * target fields the list form accepts, so both forms stay in step on field compatibility.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiContainerLinkToMultiArtifactLinkValueTransformation
        extends AbstractValueTransformation<List<ContainerLink>, List<ArtifactLink>> {

    private final HandleBasedContainerLinkToArtifactLinkValueTransformation containerLinkToArtifactLinkValueTransformation;

    @Inject
    MultiContainerLinkToMultiArtifactLinkValueTransformation(
            HandleBasedContainerLinkToArtifactLinkValueTransformation containerLinkToArtifactLinkValueTransformation) {
        super("multi-container-link-to-multi-artifact-link", "Containers to Relationships",
                ValueType
                        .createMultiValueType(ContainerLink.class),
                ValueType.createMultiValueType(ArtifactLink.class));
        this.containerLinkToArtifactLinkValueTransformation = Preconditions.checkNotNull(containerLinkToArtifactLinkValueTransformation);
    }

    @Override
    public @Nullable List<ArtifactLink> transform(ValueTransformationContext context,
            @Nullable List<ContainerLink> value) throws ValidationException {
        // Null input gives an empty immutable list rather than null, and an empty list passes
        // through the stream and is also empty.
        if (value == null) {
            return ImmutableList.of();
        }
        // Elements that convert to null are dropped, so the output can be shorter than the input:
        // two links where one converts to null give a one-element list. A ValidationException on
        // any element aborts the whole call.
        return value.stream()
                .map(v -> containerLinkToArtifactLinkValueTransformation.transform(context, v))
                .filter(Predicates.notNull())
                .collect(ImmutableList.toImmutableList());
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        return containerLinkToArtifactLinkValueTransformation.satisfiesAdditionalConstraints(sourceFields, targetFields);
    }
}
