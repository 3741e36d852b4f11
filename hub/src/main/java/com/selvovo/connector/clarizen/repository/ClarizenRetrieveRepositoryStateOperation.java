/*
 * Asks the Clarizen server for its server definition and records the returned app location as
 * repository state. The injected REST client posts to the server-definition endpoint. The value is
 * stored under the app-location key only when it is neither null nor empty. Code that reads that
 * key must therefore cope with it being absent.
 */
package com.selvovo.connector.clarizen.repository;

import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.clarizen.model.ClarizenServerDefinition;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClarizenRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	private static final Logger LOG = LoggerFactory.getLogger(ClarizenRetrieveRepositoryStateOperation.class);

	@Inject
	private RestClient client;

	@Override
	protected void retrieveRepositoryState() {
		ClarizenServerDefinition serverDefinition = client.doPost("/authentication/getServerDefinition",
				ClarizenServerDefinition.class);
		String appLocation = serverDefinition.getAppLocation();
		if (Strings.isNullOrEmpty(appLocation)) {
			// only log the condition, but don't head off any other
			// further processing.
			LOG.warn("Clarizen returned an empty App Location from the getServerDefinition endpoint. "
					+ "Unable to populate the location URI for retrieved artifacts.");
		} else {
			storeValue(ClarizenRepositoryStateKeys.APP_LOCATION, appLocation);
		}
	}
}
