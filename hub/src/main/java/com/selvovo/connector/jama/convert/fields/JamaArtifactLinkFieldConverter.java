/*
 * Maps Jama fields typed "Set" or "DOCUMENT_TYPE_ITEM_LOOKUP", ignoring case, to artifact link
 * fields. The identity, label and Jama read-only flag are added afterwards by the base class's
 * createField.
 */
package com.selvovo.connector.jama.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;

public class JamaArtifactLinkFieldConverter extends JamaFieldsToFieldConverter {
    private static final String DATA_TYPE = "Set";
    private static final String ITEM_OF_TYPE = "DOCUMENT_TYPE_ITEM_LOOKUP";

    @Override
    protected boolean canConvert(JamaField field) {
        return DATA_TYPE.equalsIgnoreCase(field.getType()) || ITEM_OF_TYPE.equalsIgnoreCase(field.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        ArtifactLinkFieldBuilder fieldBuilder = Fields.newArtifactLinkField();

        String fieldType = field.getItemType();
        // When the Jama field names an item type, link targets are restricted to artifacts whose
        // TYPE attribute equals it. Without an item type, this builder adds no restriction on
        // targets.
        if (fieldType != null) {
            fieldBuilder.requiresTargetAttributeValue(ArtifactFields.TYPE, fieldType);
        }

        return fieldBuilder;
    }
}
