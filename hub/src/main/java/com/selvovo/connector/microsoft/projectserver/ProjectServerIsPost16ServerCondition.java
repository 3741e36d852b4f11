/*
 * Operation condition that holds when the server version in repository state is 2016 or later. For
 * the same stored version, it is always the exact negation of ProjectServerIsPre16ServerCondition.
 */
package com.selvovo.connector.microsoft.projectserver;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.authentication.SharePointRepositoryStateOperation;

import javax.inject.Inject;

public class ProjectServerIsPost16ServerCondition implements OperationCondition {

	@Inject
	private RepositoryStateProvider repositoryState;

	@Override
	public boolean isSatisfied(Entity config) {

		// The version is read from repository state under the SharePoint VERSION key; the config
		// entity does not influence the result.
		SharePointApplicationVersion version = repositoryState.get()
				.get(SharePointRepositoryStateOperation.VERSION);

		return !version.isEarlierThan2016();
	}
}
