/*
 * Declares fields shared by Integrity artifact schemas: the required, read-only numeric ID built
 * from the item ID template and the required, read-only formatted ID.
 */
package com.selvovo.connector.ptc.integrity.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Revision;

public class IntegrityFields {
    // Common fields
    public static final Field<Long> ID = Fields.newLongField().mapsTo(IntegrityFieldTemplates.ID_TEMPLATE).required()
            .readOnly().create();
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .required().readOnly().create();
    /**
     * Unlike the other two, the revision field is built with no mapping, required flag or
     * read-only flag.
     */
    public static final Field<Revision> REVISION = Fields.newRevisionField().create();

    private IntegrityFields() {
    }
}
