/*
 * Base of the field-to-column functions that SqlColumnBuilder registers. apply rejects a null
 * field with NullPointerException, then hands the field to the subclass's createSqlColumn.
 */
package com.selvovo.internal.connector.tasktop.sql.ddl;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlColumn;

import org.eclipse.jdt.annotation.Nullable;

public abstract class FieldToColumnFunction implements Function<Field<?>, SqlColumn> {
	@Override
	public SqlColumn apply(@Nullable Field<?> field) {
		field = Preconditions.checkNotNull(field);
		return createSqlColumn(field);
	}

	abstract protected SqlColumn createSqlColumn(Field<?> field);

}
