/*
 * Renders a handle-based container link's URL as text by delegating to the URI transformation and
 * calling toString on its result. A null input and a null URI from the delegate both give null. A
 * link without a target is rejected here, before delegation, so the error names this
 * transformation's id.
 */
package com.selvovo.internal.hub.transform.links;

import static com.google.common.base.Preconditions.checkArgument;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformationFieldConstraints;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.text.MessageFormat;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class HandleBasedContainerLinkToUriStringValueTransformation
        extends AbstractValueTransformation<ContainerLink, String> {

    private final HandleBasedContainerLinkToUriValueTransformation delegate;

    @Inject
    HandleBasedContainerLinkToUriStringValueTransformation(HandleBasedContainerLinkToUriValueTransformation delegate) {
        super("handle-based-container-link-to-url-string", "Container to URL String",
                ValueType.create(ContainerLink.class), ValueType.create(String.class));
        this.delegate = delegate;
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable ContainerLink value)
            throws ValidationException {
        if (value == null) {
            return null;
        }

        // The delegate performs an equivalent check with its own message. Because this check runs
        // first, its message is the one callers see.
        checkTargetHandle(value);

        URI uri = delegate.transform(context, value);
        // URI.toString returns the URI's string form, unchanged.
        return uri == null ? null : uri.toString();
    }

    @Override
    protected boolean satisfiesAdditionalConstraints(List<Field<?>> sourceFields, List<Field<?>> targetFields) {
        // Only the source field is tested. It must be a handle-based container link field.
        return ValueTransformationFieldConstraints.isSingleFieldSatisfyingPredicate( //
                sourceFields, targetFields, (sourceField, targetField) -> ContainerLinkTypePredicate.isHandleBased()
                        .test(sourceField));
    }

    /**
     * The message is built on every call, even when the target is present, and includes getId()
     * and the offending link.
     */
    private void checkTargetHandle(ContainerLink value) {
        checkArgument(value.getTarget() != null, MessageFormat.format(
                "{0} requires a Container Link value with a target. Container Link value: {1}.", getId(), value));
    }
}
