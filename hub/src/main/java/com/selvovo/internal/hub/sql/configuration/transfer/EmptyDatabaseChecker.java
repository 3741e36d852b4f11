/*
 * Throws a ValidationException when the target schema is not empty; its single error lists any
 * detected table names.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;

import java.text.MessageFormat;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class EmptyDatabaseChecker {

	public void checkDatabaseHasNoTables(SqlSchema schema) {
		Preconditions.checkNotNull(schema, "Must provide a schema");

		// Emptiness is decided by the schema itself, not by whether the table list has entries.
		if (!schema.isEmpty()) {
			ValidationStatus status = new ValidationStatus();
			status.addError(getValidationMessage(schema), new Field[0]);
			throw new ValidationException(status);
		}
	}

	private String getValidationMessage(SqlSchema schema) {
		String validationMessage = "Cannot transfer to target database as it is not empty. There must be no liquibase tables present.";
		String tableNames = schema.getTables().stream().map(SqlTable::getName).collect(Collectors.joining(", "));
		// If the schema is not empty but lists no tables, only the base message is used; with
		// tables A and B it ends "Additionally the following tables were detected: A, B".
		if (!tableNames.isEmpty()) {
			validationMessage = MessageFormat.format("{0} Additionally the following tables were detected: {1}",
					validationMessage, tableNames);
		}
		return validationMessage;
	}
}
