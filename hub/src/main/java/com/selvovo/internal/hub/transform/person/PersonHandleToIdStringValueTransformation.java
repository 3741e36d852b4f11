/*
 * Renders a person handle as the string form of its person ID attribute, returning null for a null
 * handle.
 */
package com.selvovo.internal.hub.transform.person;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class PersonHandleToIdStringValueTransformation extends AbstractValueTransformation<PersonHandle, String> {

    /**
     * Needs no injected collaborators, unlike the sub-field transformations.
     */
    public PersonHandleToIdStringValueTransformation() {
        super("person-handle-to-string-by-id", "Person to String (ID)", ValueType.create(PersonHandle.class),
                ValueType.create(String.class));

    }

    @Override
    @Nullable
    public String transform(ValueTransformationContext context, @Nullable PersonHandle value) {
        if (value != null) {
            // The ID is read from the handle itself and converted with toString, so no repository
            // or connector is consulted.
            return value.getAttributeChecked(StandardFields.PERSON_ID).toString();
        }
        return null;
    }

}
