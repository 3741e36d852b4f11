/*
 * Converts a handle-based container link into web links by wrapping its target as an artifact link
 * and passing that to the injected artifact-link-to-web-links transformation. A null input yields
 * an empty list. A link without a target is rejected with IllegalArgumentException whose message
 * includes this transformation's id. The transformation only applies where the source field is
 * handle based.
 */
package com.selvovo.internal.hub.transform.links;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.ArtifactLinkToMultiWebLinkValueTransformation;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class HandleBasedContainerLinkToMultiWebLinkValueTransformation
        extends AbstractValueTransformation<ContainerLink, List<WebLink>> {

    private final ArtifactLinkToMultiWebLinkValueTransformation delegate;

    @Inject
    HandleBasedContainerLinkToMultiWebLinkValueTransformation(ArtifactLinkToMultiWebLinkValueTransformation delegate) {
        super("handle-based-container-link-to-multi-web-link", "Container to Web Links",
                ValueType.create(ContainerLink.class), ValueType.createMultiValueType(WebLink.class));
        this.delegate = delegate;
    }

    @Override
    public @Nullable List<WebLink> transform(ValueTransformationContext context, @Nullable ContainerLink value)
            throws ValidationException {
        // A missing value maps to an empty list, not null, on this branch.
        if (value == null) {
            return Collections.emptyList();
        }

        // Must run before ArtifactLink.create. That way a missing target surfaces as an
        // IllegalArgumentException with a readable message instead of the bare
        // NullPointerException from checkNotNull.
        checkTargetHandle(value);

        // Whatever the delegate returns is passed through unchanged, including null.
        return delegate.transform(context, ArtifactLink.create(checkNotNull(value.getTarget())));
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate( //
                sourceFields, targetFields, (sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased()
                        .test(sourceField));
    }

    /**
     * The message is formatted on every call, even when the check passes, because it is built
     * before checkArgument is invoked.
     */
    private void checkTargetHandle(ContainerLink value) {
        checkArgument(value.getTarget() != null, MessageFormat.format(
                "{0} requires a Container Link value with a target. Container Link value: {1}.", getId(), value));
    }
}
