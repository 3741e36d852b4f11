/*
 * Generates Postgres DDL by plugging Postgres naming, column building and column-type rendering
 * into the shared generator. The constructor hands the base class the Postgres driver name and the
 * caller's identifier transform.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.postgres;

import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.ddl.AbstractDdlGenerator;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.text.MessageFormat;
import java.util.function.Function;

public class PostgresDdlGenerator extends AbstractDdlGenerator {
	public PostgresDdlGenerator(Function<String, String> identifierTransform) {
		super(new PostgresNamingStrategy(), SqlConnectorConstants.POSTGRES_SERVER_DRIVER, identifierTransform);
	}

	@Override
	protected SqlColumnBuilder createSqlColumnBuilder() {
		return new PostgresSqlColumnBuilder();
	}

	@Override
	protected SqlColumnDdlBuilder createSqlColumnDdlBuilder() {
		return new PostgresSqlColumnDdlBuilder();
	}

	@Override
	protected String applyAutoIncrement(String columnDefinition) {
		// Keeps the text before the first space and replaces the rest, so "id int8 NULL" becomes
		// "id BIGSERIAL NOT NULL". The definition must contain a space, or substring throws.
		return MessageFormat.format("{0} BIGSERIAL NOT NULL", //$NON-NLS-1$
				columnDefinition.substring(0, columnDefinition.indexOf(" "))); //$NON-NLS-1$
	}
}
