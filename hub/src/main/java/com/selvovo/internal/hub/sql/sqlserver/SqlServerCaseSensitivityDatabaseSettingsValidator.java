/*
 * Checks that the connected SQL Server database uses a case-sensitive collation. validate reads
 * the current database's collation with a single-value query. It adds an error when the collation
 * name lacks the "_CS" marker, or a generic error when no collation comes back, then creates and
 * returns the status.
 */
package com.selvovo.internal.hub.sql.sqlserver;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.hub.sql.statement.SingleValueSqlPreparedStatement;
import com.selvovo.hub.sql.validation.DatabaseSettingsValidator;
import com.selvovo.hub.sql.validation.TransferOnly;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
@TransferOnly
public class SqlServerCaseSensitivityDatabaseSettingsValidator extends DatabaseSettingsValidator {

	private static final String PRODUCT_NAME = "Microsoft SQL Server";
	/**
	 * db_name() limits the lookup to the database the connection is currently using, not the
	 * server's default collation.
	 */
	private static final String COLLATION_QUERY = "SELECT collation_name FROM sys.databases where name=db_name()";
	private static final String CASE_SENSITIVE_COLLATION_MARKER = "_CS";

	@Override
	public ValidationStatus validate(Connection connection) {
		return validateCaseSensitivity(connection);
	}

	@Override
	protected String getApplicableDatabaseProductName() {
		return PRODUCT_NAME;
	}

	private ValidationStatus validateCaseSensitivity(Connection connection) {
		ValidationStatusBuilder status = ValidationStatus.builder();
		// One builder serves both branches; with a case-sensitive collation nothing is added, so
		// the created status carries no messages.
		return queryForCollation(connection).map(c -> validateCollation(c, status)).orElseGet(() -> noCollation(status));
	}

	Optional<String> queryForCollation(Connection connection) {
		return new SingleValueSqlPreparedStatement<String>(connection, COLLATION_QUERY) {

			@Override
			protected String createValue(ResultSet resultSet) throws SQLException {
				return resultSet.getString(1);
			}
		}.perform();
	}

	private ValidationStatus validateCollation(String collation, ValidationStatusBuilder status) {
		if (isMissingCaseSensitiveCollationMarker(collation)) {
			addCaseSensitivityError(collation, status);
		}
		return status.create();
	}

	private void addCaseSensitivityError(String collation, ValidationStatusBuilder status) {
		status.add("Database must be case-sensitive. The database has the following case-insensitive collation {0}.",
				collation);
	}

	private boolean isMissingCaseSensitiveCollationMarker(String collation) {
		// Upper-casing with Locale.ENGLISH keeps the check locale-independent; e.g.
		// "Latin1_General_CS_AS" contains "_CS" and passes, while "SQL_Latin1_General_CP1_CI_AS"
		// does not and gets the error.
		return !collation.toUpperCase(Locale.ENGLISH).contains(CASE_SENSITIVE_COLLATION_MARKER);
	}

	private ValidationStatus noCollation(ValidationStatusBuilder status) {
		return status.add("Unable to validate the database''s collation.", new Object[] {}).create();
	}
}
