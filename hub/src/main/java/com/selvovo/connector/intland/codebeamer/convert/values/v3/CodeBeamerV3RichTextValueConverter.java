/*
 * Sends rich text to CodeBeamer V3 as a single-object field value that holds only its content
 * string; only the outgoing direction is provided.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3RichTextValueConverter implements ToModelValueConverter<RichText, CodeBeamerV3FieldValue> {

    @Override
    @Nullable
    public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<RichText> field, RichText value) {
        // Only getContent() is passed on, so nothing else held by the RichText reaches the field
        // value.
        return CodeBeamerV3FieldValueFactory.getFieldValue(field, value.getContent());
    }

}
