/*
 * Builds the field list shown when a new artifact is created in a SQL table. Three fixed,
 * read-only scope fields for catalog, schema and table come first, in that order. The table's
 * column fields follow; they are read inside handler.perform, which hands the introspector its
 * connection. The combined list then passes through CreationFieldsFilter, and the result comes
 * back as an immutable list.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SqlArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

    /**
     * Each scope field depends on the one before it, so the chain runs catalog, then schema, then
     * table.
     */
    public static final Field<ValueWithLabel> CATALOG = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.CATALOG)
            .readOnly().required().create();
    public static final Field<ValueWithLabel> SCHEMA = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.SCHEMA)
            .readOnly().required().dependsOn(CATALOG).create();
    public static final Field<ValueWithLabel> TABLE = Fields.newValueWithLabelField().mapsTo(SqlFieldTemplates.TABLE)
            .readOnly().required().dependsOn(SCHEMA).create();

    @Inject
    private ArtifactRepository repository;

    @Inject
    private TransactionHandler handler;

    @Override
    @Blocking
    protected List<Field<?>> defineSchema(final ArtifactSchemaScope scope) {
        List<Field<?>> fields = new ArrayList<Field<?>>();
        fields.add(CATALOG);
        fields.add(SCHEMA);
        fields.add(TABLE);

        // listFields throws IllegalStateException when the table gives back no fields. It also
        // drops null entries, which stand for columns of unsupported types.
        List<Field<?>> tableFields = handler.perform(connection -> new SqlArtifactSchemaScopeIntrospector(repository,
                connection).listFields(scope));
        // Column fields are appended after the scope fields, so the scope fields always stay at
        // the front of the list before filtering.
        fields.addAll(tableFields);

        return FluentIterable.from(fields).filter(new CreationFieldsFilter()).toList();
    }

}
