/*
 * Supplies the fixed list of JDBC driver choices as field options. listOptions ignores the field
 * it is asked about and returns the same immutable list of five driver constants on every call.
 * getOptionsOrdering returns OptionsOrdering.none() for every field, which requests no sorting of
 * that list.
 */
package com.selvovo.internal.connector.tasktop.sql.repository;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class ListConnectorDriverFieldOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Immutable, so a caller that receives it from listOptions cannot add or remove drivers.
	 */
	public static final List<ValueWithLabel> DRIVER_OPTIONS = ImmutableList.of(SqlConnectorConstants.MS_SQL_SERVER_DRIVER,
			SqlConnectorConstants.MYSQL_DRIVER, SqlConnectorConstants.ORACLE_DRIVER, SqlConnectorConstants.DERBY_DRIVER,
			SqlConnectorConstants.POSTGRES_SERVER_DRIVER);

	@Blocking
	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return DRIVER_OPTIONS;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
