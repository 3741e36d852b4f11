/*
 * Converts rich-text string and memo fields into rich text builders with the connector's HTML
 * media type. It copies any max length and maps description onto the standard rich text
 * description.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.connector.hp.nga.HpNgaConstants;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converter for RichTextFields.
 *
 */
class HpNgaRichTextFieldConverter extends HpNgaAbstractStringFieldConverter {

    @Override
    boolean canConvert(HpNgaSchemaField schemaField) {
        // Plain strings fail isRichText and are left to the string converter, which the conversion
        // list places earlier.
        return isStringOrMemo(schemaField) && isRichText(schemaField);
    }

    @Override
    @Nullable
    RichTextFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField) {
        // The media type is set on every rich text field, so the stored content is always treated
        // as this HTML flavour.
        RichTextFieldBuilder richTextBuilder = managedFields.newRichTextField().mediaType(HpNgaConstants.MEDIA_TYPE_NGA_HTML);
        Integer maxLength = schemaField.getMaxLength();
        // With no declared maximum, no length limit is set.
        if (maxLength != null) {
            richTextBuilder.maxLength(maxLength);
        }
        // Only description is mapped. Other rich text fields keep their own identity only.
        if(schemaField.getName().equals("description")){
            richTextBuilder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
        }
        return richTextBuilder;
    }
}
