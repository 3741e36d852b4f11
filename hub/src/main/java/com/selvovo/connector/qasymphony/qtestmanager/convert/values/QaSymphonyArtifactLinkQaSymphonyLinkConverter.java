/*
 * Converts an artifact link to the connector's link value, which is the ID attribute of the link's
 * target handle turned into a string with toString.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class QaSymphonyArtifactLinkQaSymphonyLinkConverter
        implements ToModelValueConverter<ArtifactLink, String> {

    @Override
    @Nullable
    public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
        return value.getTarget().getAttributeChecked(QaSymphonyFieldTemplates.ID).toString();
    }
}
