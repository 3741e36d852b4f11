/*
 * Turns a string schema field into a VARCHAR column description: createSqlColumn asks maxLength
 * for the size, and subclasses can override maxLength alone to change the size. The column has
 * scale 0 and is nullable exactly when the field is not required.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.StringFieldConstraints;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;

public class StringFieldToColumnFunction extends FieldToColumnFunction {

	public static final int DEFAULT_MAX_VALUE = 1000;

	@Override
	protected SqlColumn createSqlColumn(Field<?> field) {
		int maxLength = maxLength(field);
		return new SqlColumn(field.getIdentity(), Types.VARCHAR, "VARCHAR", maxLength, 0, !field.isRequired());
	}

	/**
	 * A character limit takes precedence over a byte limit, and 1000 applies when neither is set;
	 * for example, a field with only a byte limit of 300 yields a column of size 300.
	 */
	protected int maxLength(Field<?> field) {
		int maxLength;
		FieldConstraints constraints = field.getConstraints();
		if (constraints.hasConstraint(StringFieldConstraints.MAX_LENGTH)) {
			maxLength = constraints.getConfiguration(StringFieldConstraints.MAX_LENGTH).getMaxLength();
		} else if (constraints.hasConstraint(StringFieldConstraints.MAX_LENGTH_IN_BYTES)) {
			maxLength = constraints.getConfiguration(StringFieldConstraints.MAX_LENGTH_IN_BYTES)
					.getMaxLength();
		} else {
			maxLength = DEFAULT_MAX_VALUE;
		}
		return maxLength;
	}

}
