/*
 * Immutable description of one column: its plain name, its escaped identifier, its java.sql.Types
 * code with that type's name, and whether it accepts NULL.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;

class SqlColumn {
	/**
	 * The plain name appears in SqlDatabaseCopier's error messages.
	 */
	private final String name;
	private final String escapedIdentifier;
	/**
	 * Picks the value-copy branch in SqlDatabaseCopier; codes that it does not handle make the
	 * copy fail.
	 */
	private final int jdbcType;
	private final String jdbcTypeName;
	private final boolean nullable;

	public SqlColumn(String name, String escapedIdentifier, int jdbcType, String jdbcTypeName, boolean nullable) {
		this.name = Preconditions.checkNotNull(name);
		this.escapedIdentifier = Preconditions.checkNotNull(escapedIdentifier);
		this.jdbcType = jdbcType;
		this.jdbcTypeName = Preconditions.checkNotNull(jdbcTypeName);
		this.nullable = nullable;
	}

	public String getName() {
		return name;
	}

	public int getJdbcType() {
		return jdbcType;
	}

	public String getJdbcTypeName() {
		return jdbcTypeName;
	}

	public String getEscapedIdentifier() {
		return escapedIdentifier;
	}

	public boolean isNullable() {
		return nullable;
	}

}
