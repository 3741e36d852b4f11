/*
 * Moves artifact field values between entities and JDBC statements and result sets, choosing one
 * java.sql.Types code per field. getSqlType is the hub: binding uses it to pick setNull, setClob,
 * setDate, setTimestamp or setObject, and reading uses it to pick the matching getter, so both
 * directions agree on the column type. DATE and TIMESTAMP values are bound and read with a fresh
 * UTC calendar.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.google.common.io.CharStreams;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class SqlFieldHandler {
	public int bindFieldValues(PreparedStatement stmt, int paramterStartIndex, Entity entity, List<Field<?>> fields)
			throws SQLException {
		return bindFieldValues(stmt, paramterStartIndex, entity, fields, false);
	}

	protected int getSqlType(final Field<?> field) {
		if (field.getType() == String.class) {
			// The column's declared SQL type is kept as a field property and only matters to tell
			// CLOB apart; every other string column binds and reads as VARCHAR.
			final int sqlType = field.getPropertyChecked(SqlConnectorConstants.COLUMN_SQL_TYPE).intValue();
			if (sqlType == Types.CLOB) {
				return sqlType;
			} else {
				return Types.VARCHAR;
			}
		} else if (field.getType() == Revision.class) {
			return Types.BIGINT;
		} else if (field.getType() == Date.class) {
			FieldConstraints constraints = field.getConstraints();
			// Only a precision constraint of whole days maps to DATE; a missing constraint or any
			// finer unit falls back to TIMESTAMP.
			if (constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)
					&& constraints
							.getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision() == TimeUnit.DAYS) {
				return Types.DATE;
			} else {
				return Types.TIMESTAMP;
			}
		} else if (field.getType() == Long.class) {
			return Types.BIGINT;
		}
		// Field types other than String, Revision, Date and Long have no mapping and fail here, on
		// both binding and reading.
		throw createTypeNotImplementedException(field);
	}

	@SuppressWarnings("unchecked")
	@Nullable
	protected <T> T getFieldValue(ResultSet results, Field<T> field, int columnIndex) throws SQLException {
		switch (getSqlType(field)) {
		case Types.BIGINT: {
			// getLong yields 0 for SQL NULL, so wasNull must be checked right after it to tell a
			// stored zero from a missing value.
			final long val = results.getLong(columnIndex);
			if (results.wasNull()) {
				return null;
			}

			// Revision and Long fields share BIGINT, so the field's Java type decides which
			// wrapper is returned.
			if (field.getType() == Revision.class) {
				return (T) Revision.numberBased(val);
			} else {
				return (T) Long.valueOf(val);
			}
		}

		case Types.CLOB:
			return (T) readClob(results, columnIndex);

		case Types.VARCHAR:
			return (T) results.getString(columnIndex);

		case Types.DATE:
			return (T) getDate(results, columnIndex);

		case Types.TIMESTAMP:
			return (T) getTimestamp(results, columnIndex);

		}

		throw createTypeNotImplementedException(field);
	}

	protected int bindFieldValuesIncrementRevision(PreparedStatement stmt, int paramterStartIndex, Entity entity,
			List<Field<?>> fields) throws SQLException {
		return bindFieldValues(stmt, paramterStartIndex, entity, fields, true);
	}

	@Nullable
	private Timestamp getTimestamp(ResultSet results, int columnIndex) throws SQLException {
		// Ensure that TIMESTAMP values are always passed in UTC.
		return results.getTimestamp(columnIndex, newUtcCalendar());
	}

	@Nullable
	private Date getDate(ResultSet results, int columnIndex) throws SQLException {
		// Ensure that DATE values are always passed in UTC.
		return results.getDate(columnIndex, newUtcCalendar());
	}

	private int bindFieldValues(PreparedStatement stmt, int paramterStartIndex, Entity entity, List<Field<?>> fields,
			boolean incrementRevision) throws SQLException {
		// paramIndex is raised before each bind, so the first field uses start + 1; e.g. start 2
		// with three fields binds 3, 4 and 5 and returns 5, and an empty list returns start
		// unchanged.
		int paramIndex = paramterStartIndex;
		for (Field<?> field : fields) {
			++paramIndex;

			final int sqlType = getSqlType(field);

			// Empty attributes still occupy their parameter slot, bound as NULL with the field's
			// SQL type.
			if (entity.isAttributeEmpty(field)) {
				stmt.setNull(paramIndex, sqlType);
				continue;
			}

			Object lastBindingValue = getBindingValue(entity, field, sqlType);

			// On the incrementing path the revision field is written one higher than the entity
			// holds, e.g. revision 7 is bound as 8.
			if (incrementRevision && ArtifactFields.REVISION.equals(field.getFieldTemplate())) {
				lastBindingValue = ((Long) lastBindingValue) + 1;
			}

			if (sqlType == Types.CLOB) {
				final String strVal = lastBindingValue.toString();
				stmt.setClob(paramIndex, new StringReader(strVal), strVal.length());
			} else if (sqlType == Types.DATE) {
				setDate(stmt, paramIndex, (java.sql.Date) lastBindingValue);
			} else if (sqlType == Types.TIMESTAMP) {
				setTimestamp(stmt, paramIndex, (Timestamp) lastBindingValue);
			} else {
				stmt.setObject(paramIndex, lastBindingValue, sqlType);
			}
		}
		return paramIndex;
	}

	private void setTimestamp(PreparedStatement stmt, int paramIndex, Timestamp value) throws SQLException {
		// Ensure that TIMESTAMP values are always passed in UTC.
		stmt.setTimestamp(paramIndex, value, newUtcCalendar());
	}

	/**
	 * A new calendar is built on every call rather than held in a field, since GregorianCalendar
	 * is mutable.
	 */
	private GregorianCalendar newUtcCalendar() {
		return new GregorianCalendar(TimeZone.getTimeZone("UTC"));
	}

	private void setDate(PreparedStatement stmt, int paramIndex, java.sql.Date value) throws SQLException {
		// Ensure that DATE values are always passed in UTC.
		stmt.setDate(paramIndex, value, newUtcCalendar());
	}

	private Object getBindingValue(Entity entity, Field<?> field, int sqlType) {
		Object lastBindingValue = entity.getAttributeChecked(field);

		// Date attributes become java.sql.Date or Timestamp with the same millisecond value,
		// matching the casts in bindFieldValues; revisions are unwrapped to their value for BIGINT
		// binding.
		if (sqlType == Types.DATE) {
			lastBindingValue = new java.sql.Date(((Date) lastBindingValue).getTime());
		} else if (sqlType == Types.TIMESTAMP) {
			lastBindingValue = new Timestamp(((Date) lastBindingValue).getTime());
		} else if (lastBindingValue instanceof Revision) {
			lastBindingValue = ((Revision) lastBindingValue).getValue();
		}
		return lastBindingValue;
	}

	@Nullable
	protected String readClob(ResultSet results, int index) throws SQLException {
		Clob clob = results.getClob(index);
		if (clob == null) {
			return null;
		}
		// The reader is closed in its own finally and the CLOB freed in the outer one, so both are
		// released even when reading fails; an IOException becomes a ConnectorException naming the
		// column index.
		try {
			Reader r = clob.getCharacterStream();
			try {
				return CharStreams.toString(r);
			} finally {
				r.close();
			}
		} catch (IOException e) {
			throw new ConnectorException(MessageFormat.format("Cannot read CLOB stream (columnIndex={0})", index), e);
		} finally {
			clob.free();
		}
	}

	private IllegalStateException createTypeNotImplementedException(final Field<?> field) {
		return new IllegalStateException(MessageFormat.format("Not implemented: {0}", field.getType().getName()));
	}

}
