/*
 * Unwraps a list of container links into its single element with no conversion, since source and
 * target share the ContainerLink type. Apart from the null and empty check, the inherited
 * getOnlyElement decides the result.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.MultiValueToSingleValueCopyTransformation;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Copies a list of {@link ContainerLink} values that must hold at most one element to that single
 * {@link ContainerLink}.
 */
@Component
public class MultiContainerLinkToContainerLinkCopyValueTransformation
        extends MultiValueToSingleValueCopyTransformation<ContainerLink, ContainerLink> {

    /**
     * Needs no collaborators, because the copy uses only the base class and the value itself.
     */
    MultiContainerLinkToContainerLinkCopyValueTransformation() {
        super("copy-multi-containerlink-to-containerlink", "Copy",
                ValueType
                        .createMultiValueType(ContainerLink.class),
                ValueType.create(ContainerLink.class));
    }

    @Override
    public @Nullable ContainerLink transform(ValueTransformationContext context, @Nullable List<ContainerLink> value)
            throws ValidationException {
        // Null and empty both give null, so getOnlyElement is reached only with at least one
        // element.
        if (value == null || value.isEmpty()) {
            return null;
        }
        return getOnlyElement(value, context);
    }

    @Override
    protected String tooManyValuesErrorMessage(ValueTransformationContext context) {
        // Names the target field's label when the context carries one, e.g. Owner gives "Owner can
        // only accept a single container, but multiple containers were provided."; without a field
        // the generic sentence is used.
        return context.getTarget()
                .flatMap(EntityContext::getField)
                .map(f -> MessageFormat.format(
                        "{0} can only accept a single container, but multiple containers were provided.", f.getLabel()))
                .orElse("A single container was expected, but multiple containers were provided.");
    }

}
