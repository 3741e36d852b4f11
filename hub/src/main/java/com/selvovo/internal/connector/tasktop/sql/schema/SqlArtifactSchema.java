/*
 * Builds the full field list of a SQL artifact. It starts with the creation schema's three scope
 * fields and a formatted-ID field, then appends the fields introspected from the table's columns
 * inside handler.perform. Unlike the creation schema, no filter is applied.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SqlArtifactSchema extends DefineArtifactSchemaOperation {

    /**
     * Its identity is the standard formatted-ID identity with "$" put in front, so it differs from
     * the standard field's identity while still mapping to the same template.
     */
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .identity("$" + ArtifactFields.FORMATTED_ID.getIdentity()).readOnly().required().create();

    @Inject
    private ArtifactRepository repository;

    @Inject
    private TransactionHandler handler;

    @Override
    @Blocking
    protected List<Field<?>> defineSchema(final ArtifactSchemaScope scope) {
        List<Field<?>> fields = new ArrayList<Field<?>>();
        // These reuse the creation schema's read-only scope fields rather than the editable ones
        // in SqlArtifactSchemaScope.
        fields.add(SqlArtifactCreationSchema.CATALOG);
        fields.add(SqlArtifactCreationSchema.SCHEMA);
        fields.add(SqlArtifactCreationSchema.TABLE);
        fields.add(FORMATTED_ID);

        List<Field<?>> tableFields = handler.perform(connection -> new SqlArtifactSchemaScopeIntrospector(repository,
                connection).listFields(scope));
        fields.addAll(tableFields);

        // A mutable ArrayList is returned, holding every introspected field, with nulls already
        // removed by listFields.
        return fields;
    }
}
