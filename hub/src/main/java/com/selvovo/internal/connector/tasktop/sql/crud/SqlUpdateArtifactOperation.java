/*
 * Applies an artifact delta to the database by running the SQL strategy's update inside a
 * transaction, with no handle or schema lookup done here.
 */
package com.selvovo.internal.connector.tasktop.sql.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.internal.connector.tasktop.sql.TransactionHandler;
import com.selvovo.internal.connector.tasktop.sql.strategy.SqlStrategy;

import javax.inject.Inject;

public class SqlUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private TransactionHandler handler;

	@Blocking
	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
		// A new SqlStrategy is bound to the transaction's connection on each call, so this
		// operation keeps no connection between updates.
		handler.performWithoutResult(c -> new SqlStrategy(repository, c).update(artifactDelta));
	}
}
