/*
 * Converts between codeBeamer reference objects and person handles, using the object's uri as the
 * handle's ID attribute in both directions.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerPersonHandleObjectConverter implements ToEntityValueConverter<CodeBeamerObject, PersonHandle>,
        ToModelValueConverter<PersonHandle, CodeBeamerObject> {

    @Inject
    private PersonHandleBuilder builder;

    @Override
    @Nullable
    public PersonHandle toEntityValue(Entity source, Field<PersonHandle> field, CodeBeamerObject value) {
        String personUri = value.getUri();
        // A uri counts only if it starts with /user but not /user/group, so a group reference
        // yields null instead of a handle; a null uri is also rejected.
        if (personUri != null && CodeBeamerPersonHandleCreator.hasUserPath(personUri)) {
            return builder.setAttribute(PersonFields.ID, personUri).create();
        }
        return null;
    }

    @Override
    @Nullable
    public CodeBeamerObject toModelValue(Entity target, Field<PersonHandle> field, PersonHandle value) {
        // The handle's ID is the original uri, so a handle created by toEntityValue round-trips to
        // an object with that same uri.
        return new CodeBeamerObject(value.getAttributeChecked(PersonFields.ID));
    }
}
