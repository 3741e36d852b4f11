/*
 * Turns a list of labelled values into a CodeBeamer V3 list field value of reference objects. Each
 * object carries only the value's id and the field's REFERENCE_TYPE, and the labels are dropped.
 * Only the outgoing direction is provided.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3MultiValueWithLabelValueConverter implements
        ToModelValueConverter<List<ValueWithLabel>, CodeBeamerV3FieldValue> {

    @Override
    @Nullable
    public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<List<ValueWithLabel>> field,
            List<ValueWithLabel> value) {
        // Fetched once, so every element gets the same reference type; an empty input list gives
        // an empty reference list.
        String referenceType = field.getPropertyChecked(CodeBeamerV3FieldPropertyKeys.REFERENCE_TYPE);
        List<CodeBeamerV3Object> values = getValues(value, referenceType);
        return CodeBeamerV3FieldValueFactory.getFieldValue(field, values);
    }

    private List<CodeBeamerV3Object> getValues(List<ValueWithLabel> values, String referenceType) {
        return values.stream().map(value -> toCodeBeamerObject(value, referenceType)).collect(Collectors.toList());
    }

    private CodeBeamerV3Object toCodeBeamerObject(ValueWithLabel value, String referenceType) {
        // A value with id "5", on a field whose reference type is ChoiceOptionReference, gives an
        // object with id "5" and that type.
        return new CodeBeamerV3Object(value.getId(), referenceType);
    }
}
