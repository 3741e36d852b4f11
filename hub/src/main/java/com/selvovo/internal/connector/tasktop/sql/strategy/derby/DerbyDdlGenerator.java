/*
 * Generates Derby table DDL by giving the shared generator Derby's naming strategy, driver
 * constant, column builder and column DDL builder, and by appending Derby's identity clause to
 * auto-increment columns.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.derby;

import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.ddl.AbstractDdlGenerator;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.text.MessageFormat;
import java.util.function.Function;

public class DerbyDdlGenerator extends AbstractDdlGenerator {

	/**
	 * identifierTransform is passed unchanged to the base generator.
	 */
	public DerbyDdlGenerator(Function<String, String> identifierTransform) {
		super(new DerbyNamingStrategy(), SqlConnectorConstants.DERBY_DRIVER, identifierTransform);
	}

	@Override
	protected String applyAutoIncrement(String columnDefinition) {
		// For example, "ID BIGINT" becomes "ID BIGINT GENERATED ALWAYS AS IDENTITY".
		return MessageFormat.format("{0} GENERATED ALWAYS AS IDENTITY", columnDefinition);
	}

	@Override
	protected SqlColumnBuilder createSqlColumnBuilder() {
		return new DerbyColumnBuilder();
	}

	@Override
	protected SqlColumnDdlBuilder createSqlColumnDdlBuilder() {
		return new DerbyColumnDdlBuilder();
	}
}
