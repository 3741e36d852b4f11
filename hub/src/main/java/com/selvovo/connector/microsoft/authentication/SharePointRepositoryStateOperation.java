/*
 * Records the repository's SharePoint version as state: cloud repositories get the fixed "Online"
 * value, and others get the version that the /contextinfo endpoint reports.
 */
package com.selvovo.connector.microsoft.authentication;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.internal.connector.microsoft.authentication.model.ContextInfoResponse;

import javax.inject.Inject;

public class SharePointRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	public static final RepositoryStateKey<SharePointApplicationVersion> VERSION = RepositoryStateKey
			.createKey("version", SharePointApplicationVersion.class);

	@Inject
	private RestClient restClient;
	@Inject
	private ArtifactRepository repository;

	@Override
	protected void retrieveRepositoryState() {
		SharePointApplicationVersion version;

		// On cloud repositories no request is made, and the stored value makes isOnline true.
		if (SharePointApplicationVersion.isOnDemand(repository.getNormalizedLocation(), repository)) {
			version = new SharePointApplicationVersion("Online");
		} else {
			// The reported string, such as a four-part number, feeds the pre-2016 and pre-2019
			// checks.
			String repositoryVersionString = restClient.doPost("/contextinfo", ContextInfoResponse.class)
					.getContextInfo().getVersion();
			version = new SharePointApplicationVersion(repositoryVersionString);
		}

		storeValue(VERSION, version);
	}
}
