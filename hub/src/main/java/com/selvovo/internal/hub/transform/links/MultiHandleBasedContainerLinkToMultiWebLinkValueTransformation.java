/*
 * Converts a list of container links into a list of web links by reusing the artifact-link path.
 * Each container link is checked for a target and rewrapped as an artifact link built from that
 * target. The whole list is then handed to the injected list transformation that produces web
 * links. The field check accepts the transformation only when the source field is handle-based, as
 * judged by ContainerLinkTypePredicate.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiArtifactLinkToMultiWebLinkValueTransformation;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiHandleBasedContainerLinkToMultiWebLinkValueTransformation
        extends AbstractValueTransformation<List<ContainerLink>, List<WebLink>> {

    private final MultiArtifactLinkToMultiWebLinkValueTransformation delegate;

    @Inject
    MultiHandleBasedContainerLinkToMultiWebLinkValueTransformation(
            MultiArtifactLinkToMultiWebLinkValueTransformation delegate) {
        super("multi-handle-based-container-link-to-multi-web-link", "Containers to Web Links",
                ValueType.createMultiValueType(ContainerLink.class),
                ValueType.createMultiValueType(WebLink.class));
        this.delegate = delegate;
    }

    @Override
    public @Nullable List<WebLink> transform(ValueTransformationContext context,
            @Nullable List<ContainerLink> source) throws ValidationException {
        // Null and empty input both give an empty list, so the delegate is never called with
        // nothing to convert.
        if (source == null || source.isEmpty()) {
            return Collections.emptyList();
        }

        // Conversion is all or nothing: the first link without a target throws an
        // IllegalArgumentException, and no web links are produced for any element.
        List<ArtifactLink> convertedContainerLinks = source.stream()
                .map(checkAndConvertContainerLinkToArtifactLink())
                .collect(Collectors.toList());
        return delegate.transform(context, convertedContainerLinks);
    }

    private Function<ContainerLink, ArtifactLink> checkAndConvertContainerLinkToArtifactLink() {
        return containerLink -> {
            checkTargetHandle(containerLink);
            // The target is read again and checked for null, which gives ArtifactLink.create a
            // non-null argument.
            return ArtifactLink.create(Preconditions.checkNotNull(containerLink.getTarget()));
        };
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        // The lambda looks only at the source field and ignores the target field.
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate(sourceFields, targetFields,
                (sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased().test(sourceField));
    }

    private void checkTargetHandle(ContainerLink value) {
        // The message is built before the check and names getId() and the link's string form, e.g.
        // "<id> requires a Container Link value with a target. Container Link value: <link>."
        Preconditions.checkArgument(value.getTarget() != null,
                MessageFormat.format(
                        "{0} requires a Container Link value with a target. Container Link value: {1}.",
                        getId(), value));
    }
}
