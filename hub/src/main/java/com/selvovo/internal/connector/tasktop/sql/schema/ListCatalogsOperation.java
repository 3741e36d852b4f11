/*
 * Lists the database catalogs as field options. Within one handler call, listCatalogs reads the
 * JDBC catalog metadata. It turns each TABLE_CAT value into a ValueWithLabel and drops entries
 * whose label is empty. listOptions then puts SqlConnectorConstants.VALUE_NONE first and removes
 * every entry that the SqlStrategy for this repository and connection filters out. No ordering is
 * requested.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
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

public class ListCatalogsOperation extends ListFieldOptionsOperation {
	@Inject
	private ArtifactRepository repository;
	@Inject
	private TransactionHandler handler;

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

	@Override
	@Blocking
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return handler.perform(connection -> {
			final SqlStrategy sqlStrategy = new SqlStrategy(repository, connection);
			// VALUE_NONE is added before filtering, so isFilteredCatalog also checks it and can
			// remove it like any catalog.
			return ImmutableList.<ValueWithLabel> builder().add(SqlConnectorConstants.VALUE_NONE)
					.addAll(listCatalogs(connection)).build()
					.stream() //
					.filter((catalog) -> !sqlStrategy.isFilteredCatalog(Preconditions.checkNotNull(catalog))) //
					.collect(ImmutableList.toImmutableList());
		});
	}

	static List<ValueWithLabel> listCatalogs(final Connection connection) {
		return new ListSchemaMetadataResult<ValueWithLabel>() {

			@Override
			protected ResultSet createResultSet() throws SQLException {
				return connection.getMetaData().getCatalogs();
			}

			@Override
			protected ValueWithLabel createValue(ResultSet resultSet) throws SQLException {
				// TABLE_CAT is the column that JDBC getCatalogs rows use for the catalog name.
				return ValueWithLabel.create(resultSet.getString("TABLE_CAT"));
			}
		}.value().stream().filter(v -> !v.getLabel().isEmpty()).collect(Collectors.toList());
	}
}
