/*
 * Holds search-only field definitions in a class that cannot be instantiated. SUMMARY is a
 * read-only string field mapped to the generic artifact summary.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Fields;

class IntegritySearchFields {
    public static final Field<String> SUMMARY = Fields.newStringField()
            .mapsTo(ArtifactFields.SUMMARY).readOnly().create();

    private IntegritySearchFields() {
    }
}
