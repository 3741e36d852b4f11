/*
 * Decides which PPM Pro fields become HTML rich-text fields and builds their schema field.
 * canConvert picks fields by type id. createFieldBuilder then sets a UTF-8 byte limit, larger for
 * fields that isNonStandardField accepts, and maps only the standard field whose method is
 * description onto the shared rich-text description field.
 */
package com.selvovo.connector.planview.ppmpro.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.RichTextFieldBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.connector.planview.ppmpro.model.PpmProObjectMethod;

import java.nio.charset.StandardCharsets;

public class PpmProRichTextFieldConverter extends PpmProFieldConverter {

    /**
     * Both limits count UTF-8 bytes, not characters, so 3999 ASCII characters fit a standard field
     * while 3999 multibyte characters do not.
     */
    private static final int MAX_LENGTH_UDF_FIELDS = 10000;

    private static final int MAX_LENGTH_STANDARD_FIELDS = 3999;

    private static final String DESCRIPTION_METHOD = "description";

    @Override
    protected boolean canConvert(PpmProObjectMethod entityField) {
        return ("12".equals(entityField.getFieldTypeId())) || ("29".equals(entityField.getFieldTypeId()));
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(PpmProObjectMethod entityField, boolean isCreation) {
        RichTextFieldBuilder richTextFieldBuilder = Fields.newRichTextField().mediaType(MediaType.TEXT_HTML);
        if (isNonStandardField(entityField)) {
            richTextFieldBuilder.maxLengthInBytes(MAX_LENGTH_UDF_FIELDS, StandardCharsets.UTF_8);
        } else {
            richTextFieldBuilder.maxLengthInBytes(MAX_LENGTH_STANDARD_FIELDS, StandardCharsets.UTF_8);
            if (DESCRIPTION_METHOD.equals(entityField.getMethod())) {
                richTextFieldBuilder.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
            }
        }
        return richTextFieldBuilder;
    }
}
