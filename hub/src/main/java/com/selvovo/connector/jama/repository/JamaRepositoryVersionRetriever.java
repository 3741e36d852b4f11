package com.selvovo.connector.jama.repository;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.connector.jama.model.rest.JamaRestBaseResponse;
import com.selvovo.connector.jama.model.rest.JamaRestData;

public class JamaRepositoryVersionRetriever {
	private final RestClient restClient;
	private final ArtifactRepository repository;

	public JamaRepositoryVersionRetriever(ArtifactRepository repository, RestClient restClient) {
		this.repository = repository;
		this.restClient = restClient;
	}

	public JamaRepositoryVersion retrieveVersion() {
		return retrieveVersion(new JamaWebScrapingVersionRetriever(restClient, repository));
	}

	/**
	 * Checks for the existence of the patch method as a method of checking for
	 * updates
	 */
	@VisibleForTesting
	JamaRepositoryVersion retrieveVersion(JamaWebScrapingVersionRetriever webScrapingVersionRetriever) {
		// OAuth2 repositories skip all network probes and report LATEST.
		if ("com.selvovo.connector.jama.authenticator.oauth2"
				.equals(repository.getAuthenticationSettings().getAuthenticatorId())) {
			// OAuth2 repositories are treated as the latest version
			return JamaRepositoryVersion.LATEST;
		}
		// check if server exists at all
		RestResponse<Void> response = restClient.doHead("");
		// Any response other than 200, including redirects, counts as the older version.
		if (response.getResponseCode() != 200) {
			// base url not found, treated as PRE_8_13
			return JamaRepositoryVersion.PRE_8_13;
		}

		JamaRestBaseResponse baseRestResponse = restClient.doGet("", JamaRestBaseResponse.class);
		JamaRestData dataObject = baseRestResponse.getDataObject();
		// A base response without a data object is treated as the older API.
		if (dataObject == null) {
			return JamaRepositoryVersion.PRE_8_13;
		}

		// Only the scraped login page version, or a cloud host, can yield LATEST here.
		if (webScrapingVersionRetriever.hasPatchMethodAvailable()) {
			return JamaRepositoryVersion.LATEST;
		}
		return JamaRepositoryVersion.PRE_8_13;
	}
}
