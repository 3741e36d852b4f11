/*
 * Creates an artifact by inserting its delta inside a transaction. It returns a handle built from
 * the artifact's scope values plus the id the insert produced.
 */
package com.selvovo.internal.connector.tasktop.sql.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlArtifactHandleSchema;
import com.selvovo.internal.connector.tasktop.sql.schema.SqlFields;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStrategy;

import javax.inject.Inject;

public class SqlCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private TransactionHandler handler;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		// The delta is converted before the insert so its scope values can be copied onto the
		// handle afterwards.
		Artifact artifact = delta.toArtifact();
		// The insert runs on the connection the transaction handler passes in and yields the new
		// row id as a long.
		long id = handler.perform(c -> new SqlStrategy(repository, c).insert(delta));

		ArtifactHandleBuilder builder = newHandleBuilder();
		SqlFields.copyScopeValues(builder, artifact);
		// The handle combines the copied scope values with this id; if the insert returns 42, the
		// handle carries ID 42.
		builder.setAttribute(SqlArtifactHandleSchema.ID, id);
		return builder.create();
	}
}
