/*
 * Converts an Integrity string into HTML rich text and back. When reading, a null string becomes
 * empty content, and three escaped entities are decoded before the text is wrapped as text/html.
 * When writing, the content is returned unchanged, with null turned into an empty string, so the
 * decoding is not undone on the way back.
 */
package com.selvovo.connector.ptc.integrity.convert.values;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityTypeValueRichTextConverter
        implements
            ToEntityValueConverter<IntegrityTypeValue, RichText>,
            ToModelValueConverter<RichText, String> {

    @Override
    public @Nullable RichText toEntityValue(Entity entity, Field<RichText> field, IntegrityTypeValue value) {
        // Because of nullToEmpty, a field with no value still yields rich text, never null.
        String content = Strings.nullToEmpty(value.getStringValue());
        return RichText.create(convertUnescapedCharacters(content), MediaType.TEXT_HTML);
    }

    private String convertUnescapedCharacters(String content) {
        // Only these three entities are decoded. &#160; becomes a plain space, so non-breaking
        // spaces are lost. Any other entities, including &amp;, stay as they are.
        return content //
                .replace("&lt;", "<") //
                .replace("&gt;", ">") //
                .replace("&#160;", " ");
    }

    @Override
    public @Nullable String toModelValue(Entity entity, Field<RichText> field, RichText value) {
        return Strings.nullToEmpty(value.getContent());
    }
}
