/*
 * Turns a list of container links that must hold at most one element into one artifact link. After
 * the null and empty check, the inherited getOnlyElement picks the element and the injected
 * handle-based single-link transformation converts it. This class keeps the inherited
 * too-many-values message and field constraints.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiHandleBasedContainerLinkToArtifactLinkValueTransformation
        extends MultiValueToSingleValueCopyTransformation<ContainerLink, ArtifactLink> {

    private final HandleBasedContainerLinkToArtifactLinkValueTransformation containerLinkToArtifactLinkValueTransformation;

    @Inject
    MultiHandleBasedContainerLinkToArtifactLinkValueTransformation(
            HandleBasedContainerLinkToArtifactLinkValueTransformation containerLinkToArtifactLinkValueTransformation) {
        super("multi-container-link-to-artifact-link", "Containers to Relationship",
                ValueType
                        .createMultiValueType(ContainerLink.class),
                ValueType.create(ArtifactLink.class));
        // Rejects a missing dependency at construction with a NullPointerException.
        this.containerLinkToArtifactLinkValueTransformation = Preconditions.checkNotNull(containerLinkToArtifactLinkValueTransformation);
    }

    @Override
    public @Nullable ArtifactLink transform(ValueTransformationContext context, @Nullable List<ContainerLink> value)
            throws ValidationException {
        // Null and empty lists give null before getOnlyElement runs, so it is only called on a
        // list with at least one element.
        if (value == null || value.isEmpty()) {
            return null;
        }
        return containerLinkToArtifactLinkValueTransformation.transform(context, getOnlyElement(value, context));
    }
}
