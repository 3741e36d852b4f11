/*
 * Fills the repository state with three entries: an empty association-type list, a flag saying the
 * v3 API is supported, and the server version fetched through the injected REST client.
 */
package com.selvovo.connector.intland.codebeamerstarc;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerRepositoryStateKeys;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerVersionFetcher;

import java.util.Collections;

import javax.inject.Inject;

public class CodeBeamerStarcRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveRepositoryState() {
		storeValue(CodeBeamerRepositoryStateKeys.ASSOCIATION_TYPES, Collections.emptyList());
		storeValue(CodeBeamerRepositoryStateKeys.SUPPORTS_V3_API, Boolean.TRUE);
		// Only this entry needs a network call; the stored value is exactly what tryFetchVersion
		// returns.
		storeValue(CodeBeamerRepositoryStateKeys.VERSION,
				new CodeBeamerVersionFetcher(restClient).tryFetchVersion());
	}

}
