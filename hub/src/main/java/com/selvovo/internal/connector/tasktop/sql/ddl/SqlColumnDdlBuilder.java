/*
 * Produces a column's DDL fragment by dispatching on its type code to a function held in a
 * per-instance map. The constructor registers six codes, and createColumnDdl fetches the matching
 * function through the lookup method, then applies it to the column.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps a column's java.sql.Types code to its DDL text; an unknown code raises
 * IllegalArgumentException.
 */
public class SqlColumnDdlBuilder {

	/**
	 * Later registrations for the same type code replace earlier ones.
	 */
	private final Map<Integer, Function<SqlColumn, String>> ddlFunctionBySqlType = new HashMap<Integer, Function<SqlColumn, String>>();

	public SqlColumnDdlBuilder() {
		// The map is filled before any subclass constructor body runs, so a subclass registering
		// the same code there replaces the default.
		initializeDdlFunctionBySqlType();
	}

	public String createColumnDdl(SqlColumn column) {
		Function<SqlColumn, String> sqlColumnToDdlFunction = getFieldToColumnFunction(column);
		return sqlColumnToDdlFunction.apply(column);
	}

	Function<SqlColumn, String> getFieldToColumnFunction(SqlColumn column) {
		Function<SqlColumn, String> fieldToColumnFunction = ddlFunctionBySqlType.get(column.getSqlType());
		if (fieldToColumnFunction == null) {
			// The number,# pattern prints the code without grouping, so Types.CLOB shows as 2005,
			// not 2,005.
			throw new IllegalArgumentException(MessageFormat.format("Unsupported sql type {0,number,#} ({1})",
					column.getSqlType(), column.getTypeName()));
		}
		return fieldToColumnFunction;
	}

	private void initializeDdlFunctionBySqlType() {
		registerColumnToDdlFunction(Types.VARCHAR, new VarcharSqlColumnToDdlFunction());
		registerColumnToDdlFunction(Types.CLOB, new ClobSqlColumnToDdlFunction());
		registerColumnToDdlFunction(Types.BIGINT, new BigintSqlColumnToDdlFunction());
		registerColumnToDdlFunction(Types.DATE, new DateSqlColumnToDdlFunction());
		registerColumnToDdlFunction(Types.TIMESTAMP, new TimestampSqlColumnToDdlFunction());
		
		// BOOLEAN columns are stored as VARCHAR (5)
		registerColumnToDdlFunction(Types.BOOLEAN, new BooleanVarcharSqlColumnToDdlFunction());

	}

	protected final void registerColumnToDdlFunction(int sqlType, Function<SqlColumn, String> sqlColumnToDdlFunction) {
		// A null function is refused here, so a null from the map lookup always means the code was
		// never registered.
		ddlFunctionBySqlType.put(sqlType, Preconditions.checkNotNull(sqlColumnToDdlFunction));
	}

}
