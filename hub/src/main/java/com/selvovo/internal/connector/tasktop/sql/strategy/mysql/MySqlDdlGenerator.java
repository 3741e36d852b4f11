/*
 * Generates MySQL table DDL by giving the shared generator MySQL's naming strategy, driver
 * constant, column builders and AUTO_INCREMENT clause, plus a create-table ending that sets the
 * utf8 character set.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy.mysql;

import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;
import com.selvovo.internal.connector.tasktop.sql.ddl.AbstractDdlGenerator;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnBuilder;
import com.selvovo.internal.connector.tasktop.sql.ddl.SqlColumnDdlBuilder;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.function.Function;

public class MySqlDdlGenerator extends AbstractDdlGenerator {

	public MySqlDdlGenerator(Function<String, String> identifierTransform) {
		super(new MySqlNamingStrategy(), SqlConnectorConstants.MYSQL_DRIVER, identifierTransform);
	}

	@Override
	protected SqlColumnBuilder createSqlColumnBuilder() {
		return new MySqlSqlColumnBuilder();
	}

	@Override
	protected SqlColumnDdlBuilder createSqlColumnDdlBuilder() {
		return new MySqlSqlColumnDdlBuilder();
	}

	@Override
	protected String applyAutoIncrement(String columnDefinition) {
		// For example, "ID BIGINT" becomes "ID BIGINT AUTO_INCREMENT".
		return MessageFormat.format("{0} AUTO_INCREMENT", columnDefinition);
	}

	@Override
	protected void emitEndCreateTable(PrintWriter writer) {
		// Closes the column list and ends the statement with the table's character set.
		writer.println(") CHARACTER SET 'utf8';");
	}

}
