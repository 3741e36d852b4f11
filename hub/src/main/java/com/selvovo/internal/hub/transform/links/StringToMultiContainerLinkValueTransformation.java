/*
 * Makes the label-to-container lookup available for multi-valued targets by handing
 * StringToContainerLinkValueTransformation to SingleToMultiValueTransformation, together with its
 * own id and display name.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class StringToMultiContainerLinkValueTransformation
        extends SingleToMultiValueTransformation<String, ContainerLink> {

    @Inject
    public StringToMultiContainerLinkValueTransformation(StringToContainerLinkValueTransformation delegate) {
        super("label-string-to-multi-container-link", "String to Containers (by Label)", delegate);
    }
}
