/*
 * Validates a SQL repository by obtaining a connection through the injected TransactionHandler and
 * reading its database metadata. Validation returns normally unless the product name is null or
 * empty or the major version is zero or less. Those two cases throw a ConnectorException. Any
 * SQLException is also rethrown as a ConnectorException that keeps the driver's message and cause.
 */
package com.selvovo.internal.connector.tasktop.sql.repository;

import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;

import javax.inject.Inject;

public class SqlValidateRepositoryOperation extends ValidateRepositoryOperation {

	@Inject
	private TransactionHandler handler;

	@Blocking
	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		try {
			// The connection comes from the injected handler; the repository argument is not read
			// by this method.
			final DatabaseMetaData metaData = handler.perform(connection -> connection.getMetaData());
			if (Strings.isNullOrEmpty(metaData.getDatabaseProductName())
					|| metaData.getDatabaseMajorVersion() <= 0) {
				throw new ConnectorException("SQL connection failed");
			}
		} catch (SQLException e) {
			throw new ConnectorException(MessageFormat.format("SQL connection failed: {0}", e.getMessage()), e);
		}
	}
}
