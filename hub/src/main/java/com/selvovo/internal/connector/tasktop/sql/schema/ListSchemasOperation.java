/*
 * Lists the schemas of the catalog selected in the operation context as field options. Within one
 * handler call, listOptions reads the catalog id from the CATALOG attribute. It asks JDBC metadata
 * for every schema in that catalog, puts VALUE_NONE in front, and then drops the entries that
 * SqlStrategy marks as filtered. No ordering is applied, so VALUE_NONE, if kept, stays first.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStrategy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ListSchemasOperation extends ListFieldOptionsOperation {
	@Inject
	private ArtifactRepository repository;
	@Inject
	private TransactionHandler handler;

	@Override
	@Blocking
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return handler.perform(connection -> {
			final SqlStrategy sqlStrategy = new SqlStrategy(repository, connection);
			// getCatalogSearchScope uses getAttributeChecked, so the CATALOG attribute must be set
			// in the context before schemas are listed.
			final List<ValueWithLabel> schemas = listSchemas(connection, sqlStrategy, getCatalogSearchScope());
			// withNone runs before filter, so VALUE_NONE is also passed to isFilteredSchema and
			// may be removed.
			return filter(withNone(schemas), sqlStrategy);
		});
	}

	static List<ValueWithLabel> listSchemas(final Connection connection, final SqlStrategy sqlStrategy,
			String catalogSearchScope) {
		return new ListSchemaMetadataResult<ValueWithLabel>() {

			@Override
			protected ResultSet createResultSet() throws SQLException {
				// A null schema pattern asks JDBC for all schemas; the catalog is passed unquoted, as
				// stored.
				return connection.getMetaData().getSchemas(catalogSearchScope, null);
			}

			@Override
			protected ValueWithLabel createValue(ResultSet resultSet) throws SQLException {
				// TABLE_SCHEM is the column that JDBC getSchemas rows use for the schema name.
				// Unlike listCatalogs, empty names are kept here.
				return ValueWithLabel.create(resultSet.getString("TABLE_SCHEM"));
			}

		}.value();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

	private List<ValueWithLabel> withNone(List<ValueWithLabel> schemas) {
		// Builds an immutable list; filter then collects the survivors into a new list.
		return ImmutableList.<ValueWithLabel> builder().add(SqlConnectorConstants.VALUE_NONE).addAll(schemas).build();
	}

	private List<ValueWithLabel> filter(List<ValueWithLabel> schemas, SqlStrategy sqlStrategy) {
		return schemas.stream().filter((catalog) -> !sqlStrategy.isFilteredSchema(catalog))
				.collect(Collectors.toList());
	}

	String getCatalogSearchScope() {
		return getContext().getAttributeChecked(SqlFieldTemplates.CATALOG).getId();
	}
}
