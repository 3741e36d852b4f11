/*
 * Builds a person handle from a TestRail user id string by setting it as the ID attribute on the
 * injected builder. Only the inbound direction exists.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.gurock.testrail.schema.TestRailPersonHandleSchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailPersonConverter implements ToEntityValueConverter<String, PersonHandle> {

    @Inject
    private PersonHandleBuilder builder;

    @Override
    @Nullable
    public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
        // The id is passed through unchanged. Unlike the link converters, "0" gets no special
        // handling here.
        return builder.setAttribute(TestRailPersonHandleSchema.ID, value).create();
    }
}
