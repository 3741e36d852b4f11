/*
 * Declares the catalog, schema and table fields that pick a table as a schema scope. Each is
 * required, and each after the first depends on the one before it.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;

public class SqlArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

    /**
     * Unlike the handle and creation schema fields, these are not read-only. Their option lists
     * come from the operations bound in SqlListArtifactFieldOptionsOperationBinderOperation.
     */
    public static final Field<ValueWithLabel> CATALOG = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.CATALOG)
            .required().create();
    public static final Field<ValueWithLabel> SCHEMA = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.SCHEMA)
            .dependsOn(CATALOG).required().create();
    public static final Field<ValueWithLabel> TABLE = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.TABLE)
            .dependsOn(SCHEMA).required().create();

}
