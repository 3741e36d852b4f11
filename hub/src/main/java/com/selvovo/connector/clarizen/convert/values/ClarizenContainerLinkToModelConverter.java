/*
 * Encodes a container link as the Clarizen type-ID string of its target; no reverse conversion is
 * provided, and a link without a target fails in checkNotNull with a NullPointerException.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenContainerLinkToModelConverter implements ToModelValueConverter<ContainerLink, String> {

    @Override
    public @Nullable String toModelValue(Entity artifact, @SuppressWarnings("null") Field<ContainerLink> field,
            ContainerLink containerLink) {
        return ClarizenTypeIdUtility.buildTypeId(Preconditions.checkNotNull(containerLink.getTarget()));
    }

}
