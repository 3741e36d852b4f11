/*
 * Turns a SqlColumn into its type DDL: subclasses give the type text, and apply appends NOT NULL
 * for non-nullable columns, so "DATE" becomes "DATE NOT NULL". A null column fails checkNotNull
 * with NullPointerException.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public abstract class SqlColumnToDdlFunction implements Function<SqlColumn, String> {
	@Override
	public String apply(@Nullable SqlColumn column) {
		column = Preconditions.checkNotNull(column);
		return applyNullConstraint(column, createDataTypeDdl(column));
	}
	
	protected abstract String createDataTypeDdl(SqlColumn column);

	private String applyNullConstraint(SqlColumn column, String dataTypeDdl) {
		if (!column.isNullable()) {
			dataTypeDdl = MessageFormat.format("{0} NOT NULL", dataTypeDdl);
		}
		return dataTypeDdl;
	}

}
