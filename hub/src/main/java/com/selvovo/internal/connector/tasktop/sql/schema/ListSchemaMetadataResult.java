/*
 * Base for listing JDBC metadata rows that reports permission failures separately. When
 * SqlExceptions classifies the SQLException as a permissions error, a PermissionDeniedException is
 * returned, using the driver's message or "Permission denied." if it has none. Any other
 * SQLException goes to ListSqlResult.
 */
package com.selvovo.internal.connector.tasktop.sql.schema;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.internal.connector.tasktop.sql.ListSqlResult;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlExceptions;

import java.sql.SQLException;

public abstract class ListSchemaMetadataResult<V> extends ListSqlResult<V> {

	@Override
	protected ConnectorException createFailureException(SQLException e) {
		if (SqlExceptions.isPermissionsError(e)) {
			return new PermissionDeniedException(MoreObjects.firstNonNull(e.getMessage(), "Permission denied."), e);
		}
		return super.createFailureException(e);
	}
}
