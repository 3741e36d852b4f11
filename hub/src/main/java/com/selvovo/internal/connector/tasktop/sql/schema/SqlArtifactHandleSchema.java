/*
 * Declares the fields that identify one existing SQL artifact: the catalog, schema and table it
 * sits in, plus its row ID. All four are required and read-only, and schema and table depend on
 * catalog and schema in turn.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;

public class SqlArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {

    public static final Field<ValueWithLabel> CATALOG = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.CATALOG)
            .required().readOnly().create();
    public static final Field<ValueWithLabel> SCHEMA = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.SCHEMA)
            .required().readOnly().dependsOn(CATALOG).create();
    public static final Field<ValueWithLabel> TABLE = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.TABLE)
            .required().readOnly().dependsOn(SCHEMA).create();
    /**
     * ID is a Long field mapped to SqlFields.ID. SqlFields.getIdFieldChecked reports its absence
     * as a missing numeric "ID" column with scale 0.
     */
    public static final Field<Long> ID = Fields.newLongField().mapsTo(SqlFields.ID).required().readOnly().create();

}
