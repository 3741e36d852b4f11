package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.text.MessageFormat;

public class BigintSqlColumnToDdlFunction extends SqlColumnToDdlFunction {

	// digits of Long.MAX_VALUE, +1 to account for a sign
	private static final int LONG_MAX_VALUE_COLUMN_SIZE = 
			MessageFormat.format("{0,number,#}",Long.MAX_VALUE).length() + 1;

	@Override
	protected String createDataTypeDdl(SqlColumn column) {
		// if size isn't specified, use the width of the max long value
		int size = column.getSize();
		// Zero means no size was set on the column.
		if (size == 0) {
			size = LONG_MAX_VALUE_COLUMN_SIZE;
		}
		return MessageFormat.format("{0} ({1,number,#})", getColumnTypeName(), size);
	}
	
	protected String getColumnTypeName() {
		return "BIGINT";
	}

}
