/*
 * Converts a single person for CodeBeamer V3 fields. Outgoing, the person's ID attribute is
 * wrapped as a one-element list holding a UserReference object. Incoming, the reference list is
 * reduced to at most one person handle through the injected conversions and builder. The
 * multi-person converter also uses USER_REFERENCE_TYPE and isUserReferenceType, so both converters
 * agree on the type string.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.google.common.collect.ImmutableList;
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

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3PersonValueConverter implements ToEntityValueConverter<List<CodeBeamerV3Object>, PersonHandle>,
        ToModelValueConverter<PersonHandle, CodeBeamerV3FieldValue> {

    @Inject
    private Conversions conversions;

    @Inject
    private PersonHandleBuilder builder;

    public static final String USER_REFERENCE_TYPE = "UserReference";

    /**
     * equals is called on the constant, so a null type gives false rather than an exception.
     */
    public static boolean isUserReferenceType(String type) {
        return USER_REFERENCE_TYPE.equals(type);
    }

    @Override
    @Nullable
    public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
        List<CodeBeamerV3Object> values = getValue(value);
        return CodeBeamerV3FieldValueFactory.getFieldValue(field, values);
    }

    @Override
    @Nullable
    public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, List<CodeBeamerV3Object> values) {
        // Only the first element is read; an empty list gives null and any further elements are
        // ignored.
        if (values.isEmpty()) {
            return null;
        }
        CodeBeamerV3Object value = values.get(0);
        // A first element of any other type gives null, even when a later element is a user
        // reference.
        if (!isUserReferenceType(value.getType())) {
            return null;
        }

        // The builder is filled with the converted id before create() is called, so this
        // conversion must come first.
        conversions.forEntity(builder).convert(value.getId()).applyTo(PersonFields.ID);
        return builder.create();
    }

    private List<CodeBeamerV3Object> getValue(PersonHandle value) {
        CodeBeamerV3Object object = new CodeBeamerV3Object(value.getAttributeChecked(PersonFields.ID),
                USER_REFERENCE_TYPE);
        // A list is built even for one person, the same list form in which toEntityValue receives
        // references.
        return ImmutableList.of(object);
    }
}
