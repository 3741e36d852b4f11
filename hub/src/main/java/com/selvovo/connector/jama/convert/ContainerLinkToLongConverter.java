/*
 * Reduces a container link to its numeric id through the shared helper: a set id string is parsed,
 * otherwise the target handle's ID attribute is returned.
 */
package com.selvovo.connector.jama.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ContainerLink;

import org.eclipse.jdt.annotation.Nullable;

public class ContainerLinkToLongConverter implements ToModelValueConverter<ContainerLink, Long> {

    @Override
    @Nullable
    public Long toModelValue(Entity from, Field<ContainerLink> property, ContainerLink modelSubValue) {
        return JamaContainerLinkConverters.getContainerLinkId(modelSubValue);
    }

}
