/*
 * Renders a list of container links as their summaries joined with ", " in list order, with no
 * injected collaborators.
 */
package com.selvovo.internal.hub.transform.links;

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
public class MultiContainerLinkToStringValueTransformation
        extends AbstractValueTransformation<List<ContainerLink>, String> {

    @Inject
    MultiContainerLinkToStringValueTransformation() {
        // Registers only the id, the label and the list-to-string value types with the base class.
        super("multi-container-link-to-label-string", "Containers to String (by Label)",
                ValueType.createMultiValueType(ContainerLink.class), ValueType.create(String.class));
    }

    @Override
    public @Nullable String transform(ValueTransformationContext context, @Nullable List<ContainerLink> value)
            throws ValidationException {
        // Null and empty lists give null rather than an empty string.
        if (value == null || value.isEmpty()) {
            return null;
        }

        // For example, summaries Alpha and Beta give "Alpha, Beta", and a single link gives its
        // summary alone with no separator.
        return value.stream().map(ContainerLink::getSummary).collect(Collectors.joining(", "));
    }
}
