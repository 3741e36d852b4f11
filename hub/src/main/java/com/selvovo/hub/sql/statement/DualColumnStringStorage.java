package com.selvovo.hub.sql.statement;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.SqlClobs;
import com.selvovo.hub.sql.SqlStringLengthService;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Helpers for storing strings in 2 columns. Column placement is a function of string length: values that fit are
 * stored in the <em>string</em> column (VARCHAR), longer values in the <em>clob</em> column (CLOB). When reading,
 * the <em>string</em> column takes precedence; the <em>clob</em> column is only read if the <em>string</em> column
 * is <code>null</code>.
 */
@Component
public class DualColumnStringStorage {
	private final SqlStringLengthService stringLengthService;

	@Inject
	public DualColumnStringStorage(SqlStringLengthService stringLengthService) {
		this.stringLengthService = Preconditions.checkNotNull(stringLengthService, "Must provide a stringLengthService");
	}

	/**
	 * Return nullable value from a string and clob column. Read string column then clob.
	 */
	@Nullable
	public String getValue(ResultSet resultSet, int stringIndex, int clobIndex) throws SQLException {
		Preconditions.checkNotNull(resultSet);
		// Both columns must be distinct, or a null string column would be reread as a clob.
		Preconditions.checkArgument(stringIndex != clobIndex);
		String value = resultSet.getString(stringIndex);
		// A non-null string column wins; the clob is read only when the string column is null.
		if (value == null) {
			Clob clob = resultSet.getClob(clobIndex);
			if (clob != null) {
				value = SqlClobs.readAndFree(clob);
			}
		}
		return value;
	}

	/**
	 * Store a nullable value to a string and clob column. Only uses the clob column if the string would be too long.
	 */
	public void setValue(PreparedStatement statement, int stringIndex, int clobIndex, @Nullable String value)
			throws SQLException {
		Preconditions.checkNotNull(statement);
		Preconditions.checkArgument(stringIndex != clobIndex);
		if (value == null) {
			// Both columns are always set, so an update clears whichever column held a previous
			// value.
			statement.setString(stringIndex, null);
			statement.setNull(clobIndex, Types.CLOB);
		} else if (stringLengthService.getLength(value) <= 4000) {
			statement.setString(stringIndex, value);
			statement.setNull(clobIndex, Types.CLOB);
		} else {
			statement.setString(stringIndex, null);
			statement.setClob(clobIndex, new StringReader(value), value.length());
		}
	}
}
