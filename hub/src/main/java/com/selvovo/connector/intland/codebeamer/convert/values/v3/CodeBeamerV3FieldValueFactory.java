/*
 * Builds the CodeBeamer V3 field values sent outgoing, either wrapping one object or a list of
 * reference objects, and recognises the reserved unset choice reference. Every builder reads the
 * field's identity as an integer id and reads its VALUE_TYPE property. Integer.parseInt throws
 * NumberFormatException when the identity is not numeric.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValueWithList;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValueWithObject;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;

import java.util.List;

public class CodeBeamerV3FieldValueFactory {

    /**
     * Reserved reference with id "0". getUnsetFieldValue sends it as the only list element, and
     * isUnsetValue matches incoming references against its id.
     */
    private static final CodeBeamerV3Object UNSET_VWL = new CodeBeamerV3Object("0", "Unset", "ChoiceOptionReference");

    /**
     * Single-object form, used by the converters for strings, numbers, durations and rich-text
     * content.
     */
    static CodeBeamerV3FieldValue getFieldValue(Field<?> field, Object value) {
        int fieldId = Integer.parseInt(field.getIdentity());
        String type = field.getPropertyChecked(CodeBeamerV3FieldPropertyKeys.VALUE_TYPE);
        return new CodeBeamerV3FieldValueWithObject(fieldId, type, value);
    }

    static CodeBeamerV3FieldValue getFieldValue(Field<?> field, List<CodeBeamerV3Object> values) {
        int fieldId = Integer.parseInt(field.getIdentity());
        String type = field.getPropertyChecked(CodeBeamerV3FieldPropertyKeys.VALUE_TYPE);
        return new CodeBeamerV3FieldValueWithList(fieldId, type, values);
    }

    /**
     * Wraps a null object, unlike getEmptyFieldValue, which sends an empty list.
     */
    public static CodeBeamerV3FieldValue getNullFieldValue(Field<?> field) {
        int fieldId = Integer.parseInt(field.getIdentity());
        String type = field.getPropertyChecked(CodeBeamerV3FieldPropertyKeys.VALUE_TYPE);
        return new CodeBeamerV3FieldValueWithObject(fieldId, type, null);
    }

    /**
     * A one-element list holding the reserved unset reference, not an empty list.
     */
    public static CodeBeamerV3FieldValue getUnsetFieldValue(Field<?> field) {
        List<CodeBeamerV3Object> values = ImmutableList.of(UNSET_VWL);
        return getFieldValue(field, values);
    }

    /**
     * An empty reference list, distinct from both the unset reference and the null object.
     */
    public static CodeBeamerV3FieldValue getEmptyFieldValue(Field<?> field) {
        List<CodeBeamerV3Object> values = ImmutableList.of();
        return getFieldValue(field, values);
    }

    /**
     * Only ids are compared, so any reference whose id is "0" counts as unset whatever its name or
     * type. Because equals is called on the constant, a null id gives false.
     */
    public static boolean isUnsetValue(CodeBeamerV3Object value) {
        return UNSET_VWL.getId().equals(value.getId());
    }

}
