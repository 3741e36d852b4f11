/*
 * Checks a CodeBeamer repository connection through the V3 API by requesting a single project. The
 * deserialized array is discarded, so the request only shows whether the server answers the
 * authenticated client.
 */
package com.selvovo.connector.intland.codebeamer.repository.v3;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerValidateRepositoryOperation;

import javax.inject.Inject;

public class CodeBeamerV3ValidateRepositoryOperation extends CodeBeamerValidateRepositoryOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void requestAuthenticatedUser() {
		// request one project as feasibility test
		restClient.doGet("/projects?pageSize=1", CodeBeamerV3Object[].class);
	}
}
