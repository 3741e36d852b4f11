/*
 * Deletes an artifact by first resolving its schema from the scope values stored on the handle,
 * then running the SQL delete inside a transaction.
 */
package com.selvovo.internal.connector.tasktop.sql.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFields;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStrategy;

import javax.inject.Inject;

public class SqlDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private TransactionHandler handler;

	@Inject
	private ArtifactService artifactService;

	@Blocking
	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		// The scope starts from the service's scope and is filled from the handle, so the schema
		// looked up matches the artifact's own scope values.
		ArtifactSchemaScope scope = artifactService.getArtifactSchemaScope();
		SqlFields.copyScopeValues(scope, handle);
		Schema artifactSchema = artifactService.getArtifactSchema(scope);
		// Only the delete runs inside the transaction callback; the schema was resolved before it,
		// and the lambda captures it.
		handler.performWithoutResult(c -> new SqlStrategy(repository, c).delete(artifactSchema, handle));
	}
}
