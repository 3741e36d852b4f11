/*
 * Converts person lists for CodeBeamer V3 fields. Outgoing, the ID attribute of each person handle
 * becomes a UserReference object, and the list is wrapped as a list field value. Incoming, each
 * reference is handled on its own, and only user references become person handles, built through
 * the injected conversions and builder.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3MultiPersonValueConverter implements ToModelValueConverter<List<PersonHandle>, CodeBeamerV3FieldValue>,
        ToEntityValueConverter<CodeBeamerV3Object, PersonHandle> {

    @Inject
    private Conversions conversions;

    @Inject
    private PersonHandleBuilder builder;

    @Override
    @Nullable
    public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<List<PersonHandle>> field, List<PersonHandle> value) {
        List<CodeBeamerV3Object> values = getValues(value);
        return CodeBeamerV3FieldValueFactory.getFieldValue(field, values);
    }

    @Override
    @Nullable
    public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, CodeBeamerV3Object value) {
        // A reference of any other type, or with a null type, gives null instead of a handle.
        if (!CodeBeamerV3PersonValueConverter.isUserReferenceType(value.getType())) {
            return null;
        }

        // The id is converted into the builder's ID field before create() is called, so the two
        // steps keep this order.
        conversions.forEntity(builder).convert(value.getId()).applyTo(PersonFields.ID);
        return builder.create();
    }

    private List<CodeBeamerV3Object> getValues(List<PersonHandle> values) {
        return values.stream().map(value -> toCodeBeamerObject(value)).collect(Collectors.toList());
    }

    private CodeBeamerV3Object toCodeBeamerObject(PersonHandle value) {
        // The literal equals USER_REFERENCE_TYPE of the single-person converter, so references
        // built here pass its isUserReferenceType check.
        return new CodeBeamerV3Object(value.getAttributeChecked(PersonFields.ID), "UserReference");
    }
}
