/*
 * Converts a list of artifact links into a list of container links one element at a time, through
 * the injected single-link transformation. Results are collected into an immutable list in source
 * order, and elements that convert to null are left out.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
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
public class MultiArtifactLinkToMultiHandleBasedContainerLinkValueTransformation
        extends AbstractValueTransformation<List<ArtifactLink>, List<ContainerLink>> {

    private final ArtifactLinkToHandleBasedContainerLinkValueTransformation artifactLinkToContainerLinkValueTransformation;

    @Inject
    MultiArtifactLinkToMultiHandleBasedContainerLinkValueTransformation(
            ArtifactLinkToHandleBasedContainerLinkValueTransformation artifactLinkToContainerLinkValueTransformation) {
        super("multi-artifact-link-to-multi-container-link", "Relationships to Containers",
                ValueType.createMultiValueType(ArtifactLink.class), ValueType.createMultiValueType(ContainerLink.class));
        // Fails at construction with a NullPointerException if no single-link transformation is
        // supplied.
        this.artifactLinkToContainerLinkValueTransformation = Preconditions.checkNotNull(artifactLinkToContainerLinkValueTransformation);
    }

    @Override
    public @Nullable List<ContainerLink> transform(ValueTransformationContext context,
            @Nullable List<ArtifactLink> value) throws ValidationException {
        // A null list gives an empty list rather than null, and an empty list also ends up empty
        // through the stream below.
        if (value == null) {
            return ImmutableList.of();
        }

        // A ValidationException from any element stops the stream and reaches the caller, so no
        // partial list is returned. For example, three links whose second converts to null give a
        // two-element list.
        return value.stream()
                .map(v -> artifactLinkToContainerLinkValueTransformation.transform(context, v))
                .filter(Predicates.notNull())
                .collect(ImmutableList.toImmutableList());
    }
}
