/*
 * Reads one artifact by its handle. A schema scope is filled from the handle's scope values, an
 * empty working copy is made for that scope, and the SQL select populates it inside a transaction.
 */
package com.selvovo.internal.connector.tasktop.sql.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFields;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStrategy;

import javax.inject.Inject;

public class SqlRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private TransactionHandler handler;

	@Blocking
	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		SqlFields.copyScopeValues(scope, handle);
		// The working copy is created before the transaction starts, so the callback only has to
		// populate it.
		ArtifactWorkingCopy artifact = newArtifactWorkingCopy(scope);
		// The value the strategy's select returns is handed back as the retrieved artifact; this
		// method declares ArtifactNotFoundException.
		return handler.perform(c -> new SqlStrategy(repository, c).select(handle, artifact));
	}
}
