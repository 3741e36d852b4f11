/*
 * Renders a list of container links as one comma-separated URI string. Each link must have a
 * target, which is rewrapped as an artifact link. The resulting list goes to the injected
 * MultiArtifactLinkToUriStringValueTransformation, which converts, filters and joins it. As with
 * the web-link variant, the field check passes only for a handle-based source field, as judged by
 * ContainerLinkTypePredicate.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiHandleBasedContainerLinkToUriStringValueTransformation
        extends AbstractValueTransformation<List<ContainerLink>, String> {

    private final MultiArtifactLinkToUriStringValueTransformation delegate;

    @Inject
    MultiHandleBasedContainerLinkToUriStringValueTransformation(
            MultiArtifactLinkToUriStringValueTransformation delegate) {
        super("multi-handle-based-container-link-to-uri-string", "Containers to URL String",
                ValueType.createMultiValueType(ContainerLink.class), ValueType.create(String.class));
        this.delegate = delegate;
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable List<ContainerLink> value)
            throws ValidationException {
        // Only null is short-circuited here. An empty list still reaches the delegate, which
        // returns null for an empty list, so both cases give null.
        if (value == null) {
            return null;
        }

        // A link without a target throws IllegalArgumentException during this collection step,
        // before the delegate runs, so no partial string is built. For example, two links with
        // targets give the delegate two artifact links and a result like "u1, u2".
        List<ArtifactLink> links = value.stream().map(convertToArtifactLink()).collect(Collectors.toList());
        return delegate.transform(context, links);
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        // Only the source field is tested, and the target field argument is not consulted.
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
                (sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased().test(sourceField));
    }

    private Function<ContainerLink, ArtifactLink> convertToArtifactLink() {
        return containerLink -> {
            checkTargetHandle(containerLink);
            return ArtifactLink.create(Preconditions.checkNotNull(containerLink.getTarget()));
        };
    }

    private void checkTargetHandle(ContainerLink value) {
        Preconditions.checkArgument(value.getTarget() != null,
                MessageFormat.format(
                        "{0} requires a Container Link value with a target. Container Link value: {1}.",
                        getId(), value));
    }
}
