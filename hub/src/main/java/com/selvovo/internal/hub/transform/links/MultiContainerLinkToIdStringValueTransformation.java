/*
 * Renders a list of container links as a comma-separated string of ids. It passes each element to
 * the injected single-container transformation and joins the results in list order.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiContainerLinkToIdStringValueTransformation
        extends AbstractValueTransformation<List<ContainerLink>, String> {

    private final ContainerLinkToIdStringValueTransformation containerLinkValueTransformation;

    @Inject
    MultiContainerLinkToIdStringValueTransformation(
            ContainerLinkToIdStringValueTransformation containerLinkValueTransformation) {
        super("container-links-to-id-string", "Containers to ID", ValueType.createMultiValueType(ContainerLink.class),
                ValueType.create(String.class));
        // A null dependency fails here with a NullPointerException rather than on the first
        // transform.
        this.containerLinkValueTransformation = Preconditions.checkNotNull(containerLinkValueTransformation);
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable List<ContainerLink> value)
            throws ValidationException {
        // Null and empty lists give null, never an empty string.
        if (value == null || value.isEmpty()) {
            return null;
        }
        // Every element's result is joined and none is filtered out first. For example, ids 12 and
        // 40 give "12, 40".
        return value.stream()
                .map((final ContainerLink container) -> containerLinkValueTransformation.transform(context, container))
                .collect(Collectors.joining(", "));
    }
}
