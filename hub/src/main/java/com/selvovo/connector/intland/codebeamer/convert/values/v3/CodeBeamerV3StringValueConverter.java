/*
 * Converts plain strings for CodeBeamer V3 fields, with special handling for fields whose
 * VALUE_TYPE is UrlFieldValue. On those fields the outgoing string is wrapped in square brackets,
 * and one surrounding pair is removed from the incoming string, so "abc" leaves as "[abc]" and
 * comes back as "abc". On all other fields the string passes through unchanged in both directions.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3StringValueConverter implements ToModelValueConverter<String, CodeBeamerV3FieldValue>,
        ToEntityValueConverter<String, String> {

    @VisibleForTesting
    static final String URL_FIELD_VALUE = "UrlFieldValue";

    @Override
    @Nullable
    public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<String> field, String value) {
        if (isWikiLinkUrlField(field)) {
            return CodeBeamerV3FieldValueFactory.getFieldValue(field, makeClickableLinkString(value));
        } else {
            return CodeBeamerV3FieldValueFactory.getFieldValue(field, value);
        }
    }

    private String makeClickableLinkString(String value) {
        // The value is wrapped whatever it contains, so "abc" becomes "[abc]" and "[abc]" becomes
        // "[[abc]]".
        return "[" + value + "]";
    }

    @Override
    @Nullable
    public String toEntityValue(Entity entity, Field<String> field, String value) {
        if (isWikiLinkUrlField(field)) {
            return removeSurroundingSquareBrackets(value);
        }
        return value;
    }

    private boolean isWikiLinkUrlField(Field<String> field) {
        // Uses getProperty rather than the checked variant and compares from the constant, so when
        // the property is absent the match fails and the field is treated as plain text.
        return URL_FIELD_VALUE.equals(field.getProperty(CodeBeamerV3FieldPropertyKeys.VALUE_TYPE));
    }

    @Nullable
    private String removeSurroundingSquareBrackets(@Nullable String value) {
        // Both brackets must be present: "[abc]" gives "abc", while "[abc" and "abc" come back
        // unchanged. Only one pair is removed, so "[[abc]]" gives "[abc]".
        if ((value != null) && value.startsWith("[") && value.endsWith("]")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

}
