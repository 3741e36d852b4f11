/*
 * Turns an item from the REST model into a container link. The summary combines the item's name
 * with its global id, and the target is a handle carrying the item's id as its ID attribute. The
 * static builder method is public so that callers holding their own handle builder can use it.
 */
package com.selvovo.connector.jama.convert;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.jama.model.JamaItem;
import com.selvovo.connector.jama.schema.JamaFields;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JamaItemToContainerLinkConverter implements ToEntityValueConverter<JamaItem, ContainerLink> {

    @Inject
    private ArtifactHandleBuilder handleBuilder;

    @Override
    public @Nullable ContainerLink toEntityValue(Entity from, Field<ContainerLink> property, JamaItem subjectValue) {
        return createContainerLink(handleBuilder, subjectValue);
    }

    public static ContainerLink createContainerLink(ArtifactHandleBuilder handleBuilder, JamaItem subjectValue) {
        // For example, name "Login" and global id "GID-7" give the summary "Login (GID-7)"; a null
        // part prints as "null".
        return ContainerLink.newBuilder().summary(subjectValue.getName() + " (" + subjectValue.getGlobalId() + ")")
                .target(handleBuilder.newEmptyBuilder().setAttribute(JamaFields.ID, subjectValue.getId()).create())
                .create();
    }
}
