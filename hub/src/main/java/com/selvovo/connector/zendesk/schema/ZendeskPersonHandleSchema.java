/*
 * Declares the person handle as a single required, read-only string field mapped to
 * PersonFields.ID.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.artifact.DefinePersonHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.List;

/**
 * Person handle schema.
 */
public class ZendeskPersonHandleSchema extends DefinePersonHandleSchemaOperation {

    /**
     * Kept separate from ZendeskPersonSchema.ID, although it is built with the same mapping and
     * flags.
     */
    static private final Field<String> ID = Fields.newStringField().mapsTo(PersonFields.ID).readOnly().required()
            .create();

    @Override
    @Blocking
    protected List<Field<?>> defineSchema() {
        // The explicit type witness makes the list a List<Field<?>> rather than a
        // List<Field<String>>, matching the return type.
        return ImmutableList.<Field<?>> of(ID);
    }
}
