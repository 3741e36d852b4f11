package com.selvovo.connector.tasktop.sql;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Strings.isNullOrEmpty;
import static com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants.DERBY_DRIVER;
import static com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants.MS_SQL_SERVER_DRIVER;
import static com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants.MYSQL_DRIVER;
import static com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants.ORACLE_DRIVER;
import static com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants.POSTGRES_SERVER_DRIVER;
import static com.selvovo.internal.connector.tasktop.sql.repository.ListConnectorDriverFieldOptionsOperation.DRIVER_OPTIONS;

import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.internal.connector.tasktop.sql.strategy.derby.DerbyDdlGenerator;
import com.selvovo.internal.connector.tasktop.sql.strategy.mysql.MySqlDdlGenerator;
import com.selvovo.internal.connector.tasktop.sql.strategy.oracle.OracleDdlGenerator;
import com.selvovo.internal.connector.tasktop.sql.strategy.postgres.PostgresDdlGenerator;
import com.selvovo.internal.connector.tasktop.sql.strategy.sqlserver.SqlServerDdlGenerator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.List;
import java.util.function.Function;

/**
 * A generator for DDL expressions
 */
public abstract class DdlGenerator {
	private final ValueWithLabel jdbcDriverType;

	protected DdlGenerator(ValueWithLabel jdbcDriverType) {
		this.jdbcDriverType = checkNotNull(jdbcDriverType, "Must provide a jdbcDriverType");
	}

	/**
	 * Create a driver specific DDL generator for the given jdbcDriverType. Note that no quote processing of
	 * identifiers will be performed.
	 * 
	 * @param jdbcDriverType
	 *            required
	 * @return required
	 */
	public static DdlGenerator instance(ValueWithLabel jdbcDriverType) {
		// Identity transform: identifiers are passed to the driver generator exactly as given.
		return instance(jdbcDriverType, Function.identity());
	}

	/**
	 * Create a driver specific DDL generator for the given jdbcDriverType.
	 * 
	 * @param jdbcDriverType
	 *            required
	 * @param identifierTransform
	 *            transform to apply to identifier before use. required.
	 * @return required
	 */
	public static DdlGenerator instance(ValueWithLabel jdbcDriverType, Function<String, String> identifierTransform) {
		// Validation happens before dispatch, so a null or unlisted driver fails with
		// IllegalArgumentException or NullPointerException rather than the "Not implemented" state
		// error.
		checkDriverType(jdbcDriverType);
		checkNotNull(identifierTransform, "Must provide an identifierTransform");

		// Driver types are compared with equals against the constants, so an unmatched option that
		// passed checkDriverType falls through to the IllegalStateException below.
		if (jdbcDriverType.equals(MYSQL_DRIVER)) {
			return new MySqlDdlGenerator(identifierTransform);
		} else if (jdbcDriverType.equals(ORACLE_DRIVER)) {
			return new OracleDdlGenerator(identifierTransform);
		} else if (jdbcDriverType.equals(DERBY_DRIVER)) {
			return new DerbyDdlGenerator(identifierTransform);
		} else if (jdbcDriverType.equals(MS_SQL_SERVER_DRIVER)) {
			return new SqlServerDdlGenerator(identifierTransform);
		} else if (jdbcDriverType.equals(POSTGRES_SERVER_DRIVER)) {
			return new PostgresDdlGenerator(identifierTransform);
		}

		// not implemented
		throw new IllegalStateException(MessageFormat.format("Not implemented: {0}", jdbcDriverType));
	}

	public ValueWithLabel getJdbcDriverType() {
		return jdbcDriverType;
	}

	/**
	 * Generate a complete DDL statement for the given schema.
	 * 
	 * @param schema
	 *            required
	 * @param qualifiedTableName
	 *            unquoted qualified identifier of a table, with at least one component. Components must not have
	 *            leading or trailing whitespace, nor be empty.
	 * @return a DDL statement
	 */
	public String generateDdl(Schema schema, List<String> qualifiedTableName, List<SqlIndex> indexes) {
		checkNotNull(schema, "Must provide a schema");
		checkNotNull(qualifiedTableName, "Must provide a qualifiedTableName");
		checkNotNull(indexes, "Must provide indexes");
		checkQualifiedTableName(qualifiedTableName);

		StringWriter out = new StringWriter();
		// The writer is flushed before close so everything the subclass printed reaches the
		// StringWriter before toString.
		try (PrintWriter writer = createPrintWriter(out);) {
			generateDdl(writer, schema, qualifiedTableName, indexes);
			writer.flush();
		}
		return out.toString();
	}

	/**
	 * Generate a DDL statement to drop the given table.
	 * 
	 * @param qualifiedTableName
	 *            unquoted qualified identifier of a table, with at least one component. Components must not have
	 *            leading or trailing whitespace, nor be empty.
	 * @return a DDL statement
	 */
	public String generateDropDdl(List<String> qualifiedTableName) {
		checkNotNull(qualifiedTableName, "Must provide a qualifiedTableName");
		checkQualifiedTableName(qualifiedTableName);

		StringWriter out = new StringWriter();
		try (PrintWriter writer = createPrintWriter(out);) {
			generateDropDdl(writer, qualifiedTableName);
			writer.flush();
		}
		return out.toString();
	}

	private PrintWriter createPrintWriter(StringWriter out) {
		// println is overridden to always emit "\n", so the generated DDL does not depend on the
		// platform line separator.
		return new PrintWriter(out) {
			@Override
			public void println() {
				print("\n");
			}

		};
	}

	/**
	 * Rejects an empty list, null or empty components, and components with surrounding whitespace;
	 * for example " issues" fails because it differs from its trimmed form "issues".
	 */
	private void checkQualifiedTableName(List<String> qualifiedTableName) {
		checkArgument(!qualifiedTableName.isEmpty(), "qualifiedTableName must have at least one identifier");
		for (String identifier : qualifiedTableName) {
			checkArgument(!isNullOrEmpty(identifier), "qualifiedTableName identifier must not be empty");
			checkArgument(identifier.equals(identifier.trim()),
					"qualifiedTableName identifier must not have leading or trailing whitespace");
		}
	}

	/**
	 * Called only after the arguments are checked as non-null and the qualified name is checked;
	 * implementations write one complete statement to the writer.
	 */
	protected abstract void generateDdl(PrintWriter writer, Schema schema, List<String> qualifiedTableName,
			List<SqlIndex> indexes);

	protected abstract void generateDropDdl(PrintWriter writer, List<String> qualifiedTableName);

	private static void checkDriverType(ValueWithLabel jdbcDriverType) {
		checkNotNull(jdbcDriverType, "Must provide a jdbcDriverType");
		// Only drivers listed in DRIVER_OPTIONS are accepted.
		checkArgument(DRIVER_OPTIONS.contains(jdbcDriverType), "Invalid driver type %s", jdbcDriverType);
	}
}
