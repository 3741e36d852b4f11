/*
 * Resolves a container link to a numeric id: a set id string is parsed, so "17" gives 17;
 * otherwise the target handle's ID attribute is used, and a null target throws
 * NullPointerException.
 */
package com.selvovo.connector.jama.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.jama.schema.JamaFields;

import org.eclipse.jdt.annotation.Nullable;

public class JamaContainerLinkConverters {
    static @Nullable Long getContainerLinkId(ContainerLink value) {
        return value.getId() == null
                ? Preconditions.checkNotNull(value.getTarget()).getAttribute(JamaFields.ID)
                : Long.valueOf(Long.parseLong(value.getId()));
    }

    private JamaContainerLinkConverters() {
        // Utility class: hide constructor
    }
}
