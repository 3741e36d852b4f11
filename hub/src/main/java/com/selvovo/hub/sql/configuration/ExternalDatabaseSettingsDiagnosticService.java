/*
 * Validates database settings, optionally also testing a live connection.
 */
package com.selvovo.hub.sql.configuration;

import com.selvovo.artifacts.validation.ValidationStatus;

public interface ExternalDatabaseSettingsDiagnosticService {

	ValidationStatus validateExternalDatabaseSettings(ExternalDatabaseSettings settings, boolean checkConnection);
}
