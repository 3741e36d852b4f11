/*
 * Maps a field to a BIGINT column whose precision comes from the field's MAX_VALUE constraint,
 * rounded up to either the integer or the long precision from BigIntPrecision. The column is
 * nullable unless the field is required.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.LongFieldConstraints;
import com.selvovo.artifacts.schema.constraint.LongMaxValue;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;
import com.selvovo.internal.connector.tasktop.sql.strategy.BigIntPrecision;

import java.sql.Types;

public class LongFieldToColumnFunction extends FieldToColumnFunction {

	private static final int PRECISION_INTEGER = BigIntPrecision.precisionOfInteger();
	private static final int PRECISION_LONG = BigIntPrecision.precisionOfLong();

	@Override
	protected SqlColumn createSqlColumn(Field<?> field) {
		int precision = getPrecision(field);
		return new SqlColumn(field.getIdentity(), Types.BIGINT, "BIGINT", precision, 0, !field.isRequired());
	}

	private int getPrecision(Field<?> field) {
		long maxValue = Long.MAX_VALUE;
		FieldConstraints constraints = field.getConstraints();
		if (constraints.hasConstraint(LongFieldConstraints.MAX_VALUE)) {
			LongMaxValue maxValueConstraintConfig = constraints
					.getConfiguration(LongFieldConstraints.MAX_VALUE);
			maxValue = maxValueConstraintConfig.getValue();
		}
		int precision = BigIntPrecision.precisionOf(maxValue);
		// Any max value whose precision fits within the integer precision gets exactly that
		// precision, so only these two values ever reach the column.
		if (precision <= PRECISION_INTEGER) {
			return PRECISION_INTEGER;
		} else {
			// never bother with smaller precision -> always use long
			return PRECISION_LONG;
		}
	}

}
