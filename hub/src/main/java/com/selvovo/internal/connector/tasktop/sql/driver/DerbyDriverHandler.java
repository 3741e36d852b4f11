/*
 * Driver handler for the embedded Derby driver. It adds no connection properties, and after
 * creation nothing happens beyond the base class's deregistration.
 */
package com.selvovo.internal.connector.tasktop.sql.driver;

import com.selvovo.artifacts.ArtifactRepository;

import java.sql.Driver;
import java.util.Properties;

public class DerbyDriverHandler extends SqlDriverHandler {

	protected DerbyDriverHandler(ArtifactRepository repository) {
		super(repository);
	}

	@Override
	protected void handleDriverCreated(Driver driver) {
		// nothing to do
	}

	@Override
	protected void configureAdditionalConnectionProperties(Properties properties) {
		// nothing to do
	}

}
