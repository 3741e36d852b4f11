/*
 * Keeps the installation parameters in the repository state. The nested operation fetches
 * /parameters over REST, converts the result to BugzillaParameters and stores it under a single
 * key. getBugzillaParameters reads that key back from the provider's current state.
 */
package com.selvovo.connector.mozilla.bugzilla.repository;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaParametersModel;

import javax.inject.Inject;

public class BugzillaRepositoryState {
	/**
	 * This one key, named parameters and typed BugzillaParameters, is used both for the write and
	 * for the read.
	 */
	private static final RepositoryStateKey<BugzillaParameters> PARAMETER_KEY = RepositoryStateKey.createKey(
			"parameters", BugzillaParameters.class);

	public static class RetrieveBugzillaRepositoryStateOperation extends RetrieveRepositoryStateOperation {
		@Inject
		private RestClient client;

		@Override
		protected void retrieveRepositoryState() {
			storeValue(
					PARAMETER_KEY,
					new BugzillaParameters(client.doGet("/parameters", BugzillaParametersModel.class)
							.getInstallationParameters()));
		}
	}

	public static BugzillaParameters getBugzillaParameters(RepositoryStateProvider stateProvider) {
		return stateProvider.get().get(PARAMETER_KEY);
	}
}
