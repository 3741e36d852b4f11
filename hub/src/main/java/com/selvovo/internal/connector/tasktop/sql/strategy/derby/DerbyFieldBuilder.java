package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.internal.connector.tasktop.sql.schema.ColumnToLongFieldFunction;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFieldBuilder;

import java.sql.Types;

/**
 * Derby Field builder
 * <p/>
 * DERBY DEVELOPER NOTE: In order to support specific SQL field types, you must register a {@link ColumnToFieldFunction}
 * by way of
 * {@link SqlFieldBuilder#registerColumnToFieldFunction(int, ColumnToFieldFunction)}. You potentially will need to
 * override {@link SqlFieldBuilder#createSqlField(com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn)} if you
 * have specialized requirements for Field properties such as min/max value or allowed values.
 */
public class DerbyFieldBuilder extends SqlFieldBuilder {

	public DerbyFieldBuilder() {
		initializeColumnToFieldFunctions();
	}

	private void initializeColumnToFieldFunctions() {
		// INTEGER maps to the same long field as BIGINT, so both widths appear as one field type.
		registerColumnToFieldFunction(Types.BIGINT, new ColumnToLongFieldFunction());
		registerColumnToFieldFunction(Types.INTEGER, new ColumnToLongFieldFunction());
		// DATE and TIMESTAMP use the Derby functions, which add min and max bounds to the field.
		registerColumnToFieldFunction(Types.DATE, new DerbyColumnToDateFieldFunction());
		registerColumnToFieldFunction(Types.TIMESTAMP, new DerbyColumnToDateTimeFieldFunction());
	}
}
