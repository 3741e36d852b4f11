/*
 * Points the REST client at the repository's configured Bugzilla endpoint, falling back to
 * rest.cgi. It also installs a Gson request serializer that writes nulls and the Bugzilla response
 * processor, without the dynamic-attributes adapter.
 */
package com.selvovo.connector.mozilla.bugzilla.rest;

import com.google.common.base.MoreObjects;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.connector.mozilla.bugzilla.BugzillaRepositorySchema;

import javax.inject.Inject;

/**
 * Configures the RestClientConfiguration to make calls to the Bugzilla REST API.
 * 
 */
public class BugzillaRestClientConfigurator extends Configurator<RestClientConfiguration> {

	/**
	 * The repository is injected, and its attributes supply the endpoint path.
	 */
	@Inject
	private ArtifactRepository repository;

	@Override
	public void configure(RestClientConfiguration configurable) {
		String basePath = getConfiguredBasePath();
		configurable.setBasePath(basePath);
		configurable.setRequestProcessor(new RequestProcessor(new GsonSerializer(new GsonBuilder().serializeNulls())));
		configurable.setResponseProcessor(BugzillaResponseProcessor.create());
	}

	private String getConfiguredBasePath() {
		// Guava's firstNonNull substitutes rest.cgi only when the attribute is null.
		return MoreObjects.firstNonNull(repository.getAttribute(BugzillaRepositorySchema.REST_ENDPOINT), "rest.cgi");
	}

}
