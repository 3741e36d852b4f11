/*
 * Operation condition that holds when the server version in repository state is earlier than 2016.
 * For the same stored version, it is always the exact negation of
 * ProjectServerIsPost16ServerCondition.
 */
package com.selvovo.connector.microsoft.projectserver;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.authentication.SharePointRepositoryStateOperation;

import javax.inject.Inject;

public class ProjectServerIsPre16ServerCondition implements OperationCondition {

	@Inject
	private RepositoryStateProvider repositoryState;

	@Override
	public boolean isSatisfied(Entity config) {

		// The result depends only on the stored VERSION entry, not on the config argument.
		SharePointApplicationVersion version = repositoryState.get()
				.get(SharePointRepositoryStateOperation.VERSION);

		return version.isEarlierThan2016();
	}
}
