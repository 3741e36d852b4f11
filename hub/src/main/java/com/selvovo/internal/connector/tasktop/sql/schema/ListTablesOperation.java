/*
 * Lists the tables in the catalog and schema selected in the operation context as field options.
 * Within one handler call, listOptions first reads the table types the driver reports and drops
 * those SqlStrategy filters. It then asks JDBC metadata for every table name of the remaining
 * types in the selected catalog and schema. Unlike the catalog and schema lists, no VALUE_NONE
 * entry is added, and no ordering is applied.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStrategy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class ListTablesOperation extends ListFieldOptionsOperation {

	@Inject
	private TransactionHandler handler;

	@Inject
	private ArtifactRepository repository;

	@Override
	@Blocking
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return handler.perform(connection -> {
			final SqlStrategy sqlStrategy = new SqlStrategy(repository, connection);
			// The types are collected into an array because DatabaseMetaData.getTables takes its
			// table types as a String array, such as TABLE and VIEW.
			final String[] tableTypes = listTableTypes(connection) //
					.stream() //
					.filter(type -> !sqlStrategy.isFilteredTableType(type)) //
					.toArray(String[]::new);
			// Both scope getters use getAttributeChecked, so the CATALOG and SCHEMA attributes
			// must both be set in the context first.
			return listTables(connection, getCatalogSearchScope(), getSchemaSearchScope(), tableTypes);
		});
	}

	static List<String> listTableTypes(final Connection connection) {
		return new ListSchemaMetadataResult<String>() {

			@Override
			protected ResultSet createResultSet() throws SQLException {
				return connection.getMetaData().getTableTypes();
			}

			@Override
			protected String createValue(ResultSet resultSet) throws SQLException {
				return resultSet.getString("TABLE_TYPE");
			}
		}.value();
	}

	static List<ValueWithLabel> listTables(final Connection connection, final String catalogSearchScope,
			final String schemaSearchScope, final String[] tableTypes) {
		return new ListSchemaMetadataResult<ValueWithLabel>() {

			@Override
			protected ResultSet createResultSet() throws SQLException {
				// The % pattern matches any table name, so every table of the kept types in that
				// catalog and schema is returned.
				return connection.getMetaData().getTables(catalogSearchScope, schemaSearchScope, "%", tableTypes);
			}

			@Override
			protected ValueWithLabel createValue(ResultSet resultSet) throws SQLException {
				return ValueWithLabel.create(resultSet.getString("TABLE_NAME"));
			}

		}.value();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

	String getCatalogSearchScope() {
		return getContext().getAttributeChecked(SqlFieldTemplates.CATALOG).getId();
	}

	String getSchemaSearchScope() {
		return getContext().getAttributeChecked(SqlFieldTemplates.SCHEMA).getId();
	}
}
