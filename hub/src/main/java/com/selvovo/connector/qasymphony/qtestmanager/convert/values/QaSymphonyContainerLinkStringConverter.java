/*
 * Builds a container link from a bare module id string: the string itself is the id, the type is
 * always the module type id, and the base converter does the rest.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.qasymphony.qtestmanager.options.QaSymphonyTypeIds;

import org.eclipse.jdt.annotation.Nullable;

class QaSymphonyContainerLinkStringConverter extends QaSymphonyAbstractContainerLinkConverter<String>
        implements ToEntityValueConverter<String, ContainerLink> {

    @Override
    String getId(String value) {
        // An empty string passes through unchanged, and the base class returns null for it.
        return value;
    }

    @Override
    String getType(String value) {
        return QaSymphonyTypeIds.MODULE.toString();
    }

    @Override
    @Nullable
    public ContainerLink toEntityValue(Entity entity, Field<ContainerLink> field, String value) {
        return toEntityValue(entity, value);
    }

}
