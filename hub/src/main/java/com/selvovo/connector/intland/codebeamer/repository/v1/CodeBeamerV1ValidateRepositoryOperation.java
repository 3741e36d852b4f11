/*
 * Checks a CodeBeamer repository connection through the V1 REST API by requesting the current
 * user. The returned user is discarded, so only whether the request completes matters. The
 * operation is conditional on CodeBeamerDoesNotSupportV3.
 */
package com.selvovo.connector.intland.codebeamer.repository.v1;

import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerUser;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerValidateRepositoryOperation;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import javax.inject.Inject;

@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerV1ValidateRepositoryOperation extends CodeBeamerValidateRepositoryOperation {

	@Inject
	private CodeBeamerV1RestClientProvider restClient;

	@Override
	protected void requestAuthenticatedUser() {
		restClient.getRestClient().doGet("/user/self", CodeBeamerUser.class);
	}
}
