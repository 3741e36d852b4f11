/*
 * Supplies option lists for the catalog, schema and table fields by binding ListCatalogsOperation,
 * ListSchemasOperation and ListTablesOperation to their templates. All four contexts the base
 * class asks about (artifact handle, schema scope, artifact and search definition) get the same
 * three bindings, so the option sources never depend on context. The context argument is ignored
 * in each case.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;

public class SqlListArtifactFieldOptionsOperationBinderOperation extends
        ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
        bindSchemaScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindSchemaScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        bindSchemaScopeFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        bindSchemaScopeFields(binder);
    }

    /**
     * Only the three scope templates are bound here, so no other field gets an options operation
     * from this class.
     */
    private void bindSchemaScopeFields(ListFieldOptionsOperationBinder binder) {
        binder.bind(ListCatalogsOperation.class, SqlFieldTemplates.CATALOG);
        binder.bind(ListSchemasOperation.class, SqlFieldTemplates.SCHEMA);
        binder.bind(ListTablesOperation.class, SqlFieldTemplates.TABLE);
    }
}
