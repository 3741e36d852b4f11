package com.selvovo.connector.intland.codebeamer.repository;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the server version through the v1 API's version resource.
 */
public class CodeBeamerVersionFetcher {

	private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerVersionFetcher.class);

	private final RestClient restClient;

	public CodeBeamerVersionFetcher(RestClient restClient) {
		this.restClient = restClient;
	}

	/**
	 * The version, or an empty string when the server does not tell it.
	 */
	public String tryFetchVersion() {
		try {
			// The version resource is on the v1 API, so a v1 client is made from the given client.
			RestClient v1Client = new CodeBeamerV1RestClientProvider(restClient).getRestClient();
			// A null body becomes empty, and whitespace such as a trailing newline is trimmed.
			return Strings.nullToEmpty(v1Client.doGet("/version", String.class)).trim();
		} catch (ConnectorException e) {
			// Only logged at debug level, since callers treat an empty version as unknown.
			LOGGER.debug("Unable to read the codeBeamer version", e);
			return "";
		}
	}
}
