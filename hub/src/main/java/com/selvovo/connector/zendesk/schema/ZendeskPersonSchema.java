/*
 * Declares the person schema as four read-only string fields and exposes the same four as the set
 * of fields usable for search.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.List;
import java.util.Set;

/**
 * Person schema.
 */
public class ZendeskPersonSchema extends DefinePersonSchemaOperation {

    /**
     * Public, unlike the other three fields; it and DISPLAY_NAME are the only required person
     * fields.
     */
    public static final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).required().readOnly()
            .create();

    private static final Field<String> DISPLAY_NAME = Fields.newStringField().mapsTo(PersonFields.DISPLAY_NAME)
            .readOnly().required().create();

    private static final Field<String> USERNAME = Fields.newStringField().mapsTo(PersonFields.USERNAME).readOnly()
            .create();

    private static final Field<String> EMAIL = Fields.newStringField().mapsTo(PersonFields.EMAIL).readOnly().create();

    /**
     * Holds the same four fields as the schema, but its iteration order (ID, display name,
     * username, email) differs from the schema list.
     */
    public static final Set<Field<?>> SUPPORTED_SEARCH_FIELDS = ImmutableSet.<Field<?>> of(ID, DISPLAY_NAME, USERNAME,
            EMAIL);

    @Blocking
    @Override
    protected List<Field<?>> defineSchema() {
        // Username comes before display name here, unlike in the search set.
        return ImmutableList.<Field<?>> of(ID, USERNAME, DISPLAY_NAME, EMAIL);
    }
}
