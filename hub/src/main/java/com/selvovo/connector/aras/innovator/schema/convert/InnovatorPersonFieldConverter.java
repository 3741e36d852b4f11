/*
 * Turns an Innovator property that references a User item into a person-handle field. The creator
 * and last-modifier properties also get their standard artifact mappings.
 */
package com.selvovo.connector.aras.innovator.schema.convert;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.aras.innovator.model.InnovatorField;

public class InnovatorPersonFieldConverter implements InnovatorFieldConverter<PersonHandle> {

    @Override
    public boolean canConvert(InnovatorField field) {
        // Both checks must hold, so an item reference to any other data source, or a User-named
        // source on a non-item property, is not claimed by this converter.
        return field.isDataType("item") && "User".equals(field.getDataSource());
    }

    @Override
    public FieldBuilder<PersonHandle, ?> createFieldBuilder(InnovatorField field, ManagedFields managedFields) {
        DefaultFieldBuilder<PersonHandle> personBuilder = managedFields.newPersonHandleField();
        // Only these two property names get a standard mapping; any other user reference stays an
        // unmapped person field.
        if ("modified_by_id".equals(field.getName())) {
            personBuilder.mapsTo(ArtifactFields.MODIFIED_BY);
        } else if ("created_by_id".equals(field.getName())) {
            personBuilder.mapsTo(ArtifactFields.CREATOR);
        }
        return personBuilder;
    }

}
