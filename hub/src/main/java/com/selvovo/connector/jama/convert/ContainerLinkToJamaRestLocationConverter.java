/*
 * Turns a container link into a REST location whose parent item is the link's numeric id. The id
 * is resolved through the shared helper, which prefers the link's own id string and falls back to
 * the target's ID attribute.
 */
package com.selvovo.connector.jama.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.jama.model.rest.JamaRestLocation;
import com.selvovo.connector.jama.model.rest.JamaRestParentItem;

import org.eclipse.jdt.annotation.Nullable;

public class ContainerLinkToJamaRestLocationConverter implements ToModelValueConverter<ContainerLink, JamaRestLocation> {

    @Override
    @Nullable
    public JamaRestLocation toModelValue(Entity from, Field<ContainerLink> property, ContainerLink modelSubValue) {
        // A new location and parent are built on each call, so no result object is shared between
        // items.
        JamaRestLocation itemLocation = new JamaRestLocation();
        JamaRestParentItem itemParent = new JamaRestParentItem();
        itemParent.setItem(JamaContainerLinkConverters.getContainerLinkId(modelSubValue));
        itemLocation.setParent(itemParent);
        return itemLocation;
    }

}
