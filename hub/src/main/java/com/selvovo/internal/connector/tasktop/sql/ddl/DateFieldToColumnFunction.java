/*
 * Maps a Date field to a TIMESTAMP column, or to a DATE column when its precision constraint is a
 * whole day. A field without that constraint keeps its time portion. Both columns are nullable
 * unless the field is required, and subclasses can override either column factory.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimePrecision;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import java.sql.Types;
import java.util.concurrent.TimeUnit;

public class DateFieldToColumnFunction extends FieldToColumnFunction {

	@Override
	protected SqlColumn createSqlColumn(Field<?> field) {
		if (hasTimePortion(field)) {
			return createDateTimeColumn(field);
		} else {
			return createDateColumn(field);
		}
	}
	
	protected SqlColumn createDateTimeColumn(Field<?> field) {
		return new SqlColumn(field.getIdentity(), Types.TIMESTAMP, "TIMESTAMP", 0, 0, !field.isRequired());
		
	}
	
	protected SqlColumn createDateColumn(Field<?> field) {
		return new SqlColumn(field.getIdentity(), Types.DATE, "DATE", 0, 0, !field.isRequired());	
	}
	

	private boolean hasTimePortion(Field<?> field) {
		FieldConstraints constraints = field.getConstraints();
		if (constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)) {
			DateTimePrecision precision = constraints
					.getConfiguration(DateTimeFieldConstraints.PRECISION);
			// For example, HOURS precision converts one day to 24, giving TIMESTAMP, while DAYS
			// precision gives 1, giving DATE.
			return precision.getPrecision().convert(1, TimeUnit.DAYS) > 1;
			// if precision < day then there is a time portion to this date
		} else {
			// default for Date is to include time
			return true;
		}
	}

}
