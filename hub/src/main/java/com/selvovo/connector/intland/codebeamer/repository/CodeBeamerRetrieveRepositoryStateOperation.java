package com.selvovo.connector.intland.codebeamer.repository;

import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.intland.codebeamer.crud.CodeBeamerAssociationSchemaRetriever;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;

import javax.inject.Inject;

/**
 * Stores the server version, whether API v3 answers, and the association types.
 */
public class CodeBeamerRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveRepositoryState() {
		// A failing version read only stores an empty string and does not stop the other values
		// from being stored.
		storeValue(CodeBeamerRepositoryStateKeys.VERSION, new CodeBeamerVersionFetcher(restClient).tryFetchVersion());
		storeValue(CodeBeamerRepositoryStateKeys.SUPPORTS_V3_API, supportsV3Api());
		storeValue(CodeBeamerRepositoryStateKeys.ASSOCIATION_TYPES,
				new CodeBeamerAssociationSchemaRetriever().retrieveAssociationTypes(restClient));
	}

	/**
	 * API v3 counts as supported when it lists a project, the same request the v3 validation
	 * makes.
	 */
	private boolean supportsV3Api() {
		try {
			restClient.doGet("/projects?pageSize=1", CodeBeamerV3Object[].class);
			return true;
		} catch (AuthenticationFailedException e) {
			throw e;
		} catch (ConnectorException e) {
			return false;
		}
	}
}
