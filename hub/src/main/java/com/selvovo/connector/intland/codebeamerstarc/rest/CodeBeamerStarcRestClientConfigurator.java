/*
 * Sets up the rest client used for calls to the repository. It takes the base path from the
 * repository's endpoint setting, enables preemptive basic authentication, and applies version 3
 * Gson request and response processing.
 */
package com.selvovo.connector.intland.codebeamerstarc.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerGsonBuilder;
import com.selvovo.connector.intland.codebeamer.rest.v3.CodeBeamerV3ResponseProcessor;
import com.selvovo.connector.intland.codebeamerstarc.CodeBeamerStarcRepositorySchema;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;

public class CodeBeamerStarcRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Inject
	private ArtifactRepository repository;

	@Override
	public void configure(@NonNull RestClientConfiguration configuration) {
		configuration.setBasePath(getBasePath(repository));

		configuration.enablePreemptiveBasicAuthentication();

		configuration.setRequestProcessor(new RequestProcessor(new GsonSerializer(CodeBeamerGsonBuilder.V3)));
		configuration.setResponseProcessor(new CodeBeamerV3ResponseProcessor());
	}

	private String getBasePath(ArtifactRepository artifactRepository) {
		String restEndpoint = artifactRepository.getAttribute(CodeBeamerStarcRepositorySchema.REST_API_ENDPOINT);
		// Normalizes the endpoint: an empty or unset value gives "/api/v3", "/" stays "/",
		// "rest/v3" becomes "/rest/v3", and "/rest/v3" is kept as it is.
		if (Strings.isNullOrEmpty(restEndpoint)) {
			return "/api/v3";
		} else if ("/".equals(restEndpoint)) {
			return "/";
		} else {
			// restEndpoint cannot be null here, since the first branch already returned for null,
			// so checkNotNull never throws at this point.
			return Preconditions.checkNotNull(restEndpoint).startsWith("/") ? restEndpoint : ("/" + restEndpoint);
		}

	}
}
