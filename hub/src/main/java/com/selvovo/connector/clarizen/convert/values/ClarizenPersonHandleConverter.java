/*
 * Turns a Clarizen reference string into a PersonHandle. It extracts the external id with
 * ClarizenTypeIdUtility and sets it as the person-handle schema's external id attribute on the
 * injected builder. A reference with no extractable id converts to null.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.person.ClarizenPersonHandleSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts a Clarizen person reference to a {@link PersonHandle}.
 * 
 * 
 */
public class ClarizenPersonHandleConverter implements ToEntityValueConverter<String, PersonHandle> {

    @Inject
    private PersonHandleBuilder builder;

    @Override
    @Nullable
    public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
        final String externalId = ClarizenTypeIdUtility.getExternalId(value);
        // A null result leaves the person field empty instead of building a handle that carries no
        // id.
        if (externalId == null)
            return null;

        return builder.setAttribute(ClarizenPersonHandleSchema.EXTERNAL_ID, externalId).create();
    }

}
