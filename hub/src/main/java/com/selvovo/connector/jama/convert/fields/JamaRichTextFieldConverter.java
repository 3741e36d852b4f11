/*
 * Builds rich text schema fields for Jama fields of type "text", ignoring case, and tags each one
 * with JamaHtmlLanguage's media type.
 */
package com.selvovo.connector.jama.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.richtext.JamaHtmlLanguage;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;

public class JamaRichTextFieldConverter extends JamaFieldsToFieldConverter {

    /**
     * Any field whose type equals "text", ignoring case, is handled here as rich text.
     */
    private static final String DATA_TYPE_RICH_TEXT = "text";

    @Override
    protected boolean canConvert(JamaField field) {
        return DATA_TYPE_RICH_TEXT.equalsIgnoreCase(field.getType());
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(JamaField field, JamaFieldCreationContext context) {
        return Fields.newRichTextField().mediaType(JamaHtmlLanguage.MEDIA_TYPE_JAMA_HTML);
    }
}
