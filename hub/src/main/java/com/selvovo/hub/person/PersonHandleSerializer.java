/*
 * Serializes a PersonHandle with the shared entity serializer, but only after it passes a null
 * check and checkValid.
 */
package com.selvovo.hub.person;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.serialization.AbstractEntitySerializer;
import com.selvovo.artifacts.types.PersonHandle;

import org.springframework.stereotype.Component;

@Component
public class PersonHandleSerializer extends AbstractEntitySerializer<PersonHandle> {

    public PersonHandleSerializer() {
        super(PersonHandle.class);
    }

    @Override
    public String serialize(PersonHandle personHandle) {
        // Fails fast with a message on null, before any validation runs.
        Preconditions.checkNotNull(personHandle, "Must provide a personHandle");
        checkValid(personHandle);
        return super.serialize(personHandle);
    }
}
