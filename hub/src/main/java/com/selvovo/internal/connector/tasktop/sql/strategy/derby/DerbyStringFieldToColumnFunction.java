/*
 * Maps string fields to Derby columns, using the base string mapping up to 32672 characters and a
 * CLOB beyond that.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.ddl.StringFieldToColumnFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

class DerbyStringFieldToColumnFunction extends StringFieldToColumnFunction {
	static final int MAX_VARCHAR_LENGTH = 32672;

	@Override
	protected SqlColumn createSqlColumn(Field<?> field) {
		int maxLength = maxLength(field);
		// A length of exactly 32672 stays on the base path; 32673 gives a CLOB of size 32673,
		// nullable when the field is not required.
		if (maxLength <= MAX_VARCHAR_LENGTH) {
			return super.createSqlColumn(field);
		} else {
			/*
			 * Large VARCHAR fields need to be stored as CLOB. [@see MAX_VARCHAR_LENGTH]
			 */
			return new SqlColumn(field.getIdentity(), Types.CLOB, "CLOB", maxLength, 0, !field.isRequired());
		}
	}
}
