/*
 * Reads the column metadata of the table named by a schema scope and turns each column into a
 * Field. getFields makes a SqlFieldBuilder through an overridable factory. It then runs an
 * anonymous ListSchemaMetadataResult whose createResultSet calls getColumns and whose createValue
 * hands each row to the builder, and it adds that result's value() to the returned list. Entries
 * can be null for columns of unsupported types.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class SqlTableIntrospector {

    private final Connection connection;
    private final ArtifactSchemaScope scope;

    /**
     * Both arguments must be non-null. The scope must carry catalog, schema and table attributes,
     * which getColumns reads.
     */
    public SqlTableIntrospector(Connection connection, ArtifactSchemaScope scope) {
        this.connection = Preconditions.checkNotNull(connection);
        this.scope = Preconditions.checkNotNull(scope);
    }

    public List<Field<?>> getFields() {
        List<Field<?>> fields = new ArrayList<Field<?>>();

        // One builder is shared by every row of this call.
        final SqlFieldBuilder fieldBuilder = createSqlFieldBuilder();

        fields.addAll(new ListSchemaMetadataResult<Field<?>>() {

            @Nullable
            @Override
            protected Field<?> createValue(ResultSet resultSet) throws SQLException {
                return fieldBuilder.createField(resultSet);
            }

            @Override
            protected ResultSet createResultSet() throws SQLException {
                // Qualified with the outer class so the call reaches
                // SqlTableIntrospector.getColumns.
                return SqlTableIntrospector.this.getColumns();
            }
        }.value());

        return fields;
    }

    /**
     * Subclasses can return a builder with extra type registrations.
     */
    protected SqlFieldBuilder createSqlFieldBuilder() {
        return new SqlFieldBuilder();
    }

    ResultSet getColumns() throws SQLException {
        // a missing catalog or schema is passed as an empty string rather than null
        ValueWithLabel catalog = scope.getAttributeChecked(SqlFieldTemplates.CATALOG);
        // In JDBC getColumns, an empty catalog means "without a catalog", while null would mean
        // "don't filter by catalog".
        String catalogScope = catalog.equals(SqlConnectorConstants.VALUE_NONE) ? "" : catalog.getId();
        ValueWithLabel schema = scope.getAttributeChecked(SqlFieldTemplates.SCHEMA);
        // An empty schema pattern likewise means "without a schema".
        String schemaPattern = schema.equals(SqlConnectorConstants.VALUE_NONE) ? "" : schema.getId();
        // The table name is passed as a pattern, so "_" and "%" in it act as wildcards. "%" as the
        // column pattern matches every column.
        return connection.getMetaData().getColumns(catalogScope, schemaPattern,
                scope.getAttributeChecked(SqlFieldTemplates.TABLE).getId(), "%");
    }

}
