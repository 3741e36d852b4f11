/*
 * Maps the note custom-field type to a rich-text field. The media type is fixed to HTML for every
 * such field, so stored values are treated as HTML markup rather than plain text.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.connector.aha.model.AhaCustomField;

public class AhaCustomRichTextFieldConverter implements AhaFieldConverter {
    private final String RICH_TEXT_FIELD_ID = "CustomFieldDefinitions::NoteField";

    @Override
    public boolean canConvert(AhaCustomField field) {
        return RICH_TEXT_FIELD_ID.equals(field.getType());
    }

    @Override
    public FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field) {
        return Fields.newRichTextField().mediaType(MediaType.TEXT_HTML);
    }

}
