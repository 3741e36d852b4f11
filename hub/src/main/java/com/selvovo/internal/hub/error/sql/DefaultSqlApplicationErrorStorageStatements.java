/*
 * Builds the SQL text for inserting, listing, counting and deleting rows of APPLICATION_ERROR.
 * Dialect subclasses override only the deletion of the oldest rows.
 */
package com.selvovo.internal.hub.error.sql;

import com.google.common.base.Strings;
import com.selvovo.hub.sql.datasource.DataSourceMatcher;
import com.selvovo.hub.sql.statement.DefaultSqlStatements;

import java.text.MessageFormat;

import javax.inject.Inject;

public class DefaultSqlApplicationErrorStorageStatements extends DefaultSqlStatements
		implements SqlApplicationErrorStorageStatements {
	static final String TABLE_NAME = "APPLICATION_ERROR";

	/**
	 * The injected constructor passes no matcher, and the configuration registers this class as
	 * the default. Subclasses pass their dialect matcher through the protected constructor.
	 */
	@Inject
	DefaultSqlApplicationErrorStorageStatements() {
	}

	protected DefaultSqlApplicationErrorStorageStatements(DataSourceMatcher matcher) {
		super(matcher);
	}

	@Override
	public String selectAll() {
		return "SELECT SMALL_ERROR, LARGE_ERROR FROM " + TABLE_NAME + " ORDER BY CREATED DESC";
	}

	@Override
	public String insert() {
		return "INSERT INTO " + TABLE_NAME + " (ID, CODE, CREATED, SMALL_ERROR, LARGE_ERROR) VALUES (?, ?, ?, ?, ?)";
	}

	@Override
	public String delete() {
		return "DELETE FROM " + TABLE_NAME + " WHERE ID = ?";

	}

	@Override
	public String delete(int size) {
		if (size == 1) {
			return delete();
		} else {
			// Example: size 3 repeats to ",?,?,?", trimmed to "?,?,?". Size must be at least 1,
			// because an empty repeat makes substring(1) throw.
			String parameterValues = Strings.repeat(",?", size).substring(1);
			return MessageFormat.format("DELETE FROM " + TABLE_NAME + " WHERE ID IN ({0})", parameterValues);
		}
	}

	@Override
	public String count() {
		return "SELECT COUNT(*) FROM " + TABLE_NAME;
	}

	@Override
	public String deleteNumber(int numberOfErrorsToDelete) {
		// Removes the n rows with the oldest CREATED. The count is concatenated into the SQL text,
		// not bound as a parameter.
		return "DELETE FROM " + TABLE_NAME + " WHERE ID IN (" + selectIds() + " FETCH FIRST "
				+ numberOfErrorsToDelete + " ROWS ONLY)";
	}

	protected String selectIds() {
		return "SELECT ID FROM " + TABLE_NAME + " ORDER BY CREATED ASC";
	}
}
