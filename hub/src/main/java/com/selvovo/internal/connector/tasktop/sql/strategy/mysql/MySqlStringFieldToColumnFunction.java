/*
 * Maps string fields to MySQL columns, using the base string mapping up to 65535 characters and a
 * CLOB column beyond that, which the MySQL DDL builder writes as MEDIUMTEXT or LONGTEXT.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.ddl.StringFieldToColumnFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

public class MySqlStringFieldToColumnFunction extends StringFieldToColumnFunction {
	static final int MYSQL_MAX_VARCHAR_LENGTH = 65535;

	@Override
	protected SqlColumn createSqlColumn(Field<?> field) {
		int maxLength = maxLength(field);
		// A length of 65535 stays on the base path; 65536 becomes a CLOB.
		if (maxLength <= MYSQL_MAX_VARCHAR_LENGTH) {
			return super.createSqlColumn(field);
		} else {
			/*
			 * Large VARCHAR fields need to be stored as TEXT or similar.
			 */
			return new SqlColumn(field.getIdentity(), Types.CLOB, "CLOB", maxLength, 0, !field.isRequired());
		}
	}
}
