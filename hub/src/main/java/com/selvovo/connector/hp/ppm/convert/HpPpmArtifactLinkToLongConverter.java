/*
 * Converts an artifact link to its target's numeric id by reading the target handle's ID
 * attribute, which is the value HpPpmArtifactLinkCreator stores.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

class HpPpmArtifactLinkToLongConverter implements ToModelValueConverter<ArtifactLink, Long> {

    @Override
    public Long toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink fieldValue) {
        return fieldValue.getTarget().getAttributeChecked(HpPpmFields.ID);
    }

}
