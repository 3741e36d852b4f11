/*
 * Configures the REST client for a Project Server repository. Every request path is rooted at
 * /_api, and authentication schemes are chosen by deployment type. The request and response
 * processors share one Gson setup, holding the repository's date adapter and a dynamic-attributes
 * factory. On-premise repositories with default authentication use NTLM when the repository
 * attribute enables it, and preemptive Basic otherwise. All other repositories have NTLM turned
 * off. The repository is field-injected, or passed to the package-private constructor.
 */
package com.selvovo.connector.microsoft.projectserver.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.projectserver.ProjectServerRepositorySchema;

import java.util.Date;

import javax.inject.Inject;

public class ProjectServerRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Inject
	private ArtifactRepository repository;

	private static final String API_BASE = "/_api";

	public ProjectServerRestClientConfigurator() {
		// nothing to do by default
	}
	
	@VisibleForTesting
	ProjectServerRestClientConfigurator(ArtifactRepository repository) {
		this.repository = repository;
	}

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setBasePath(API_BASE);

		configureAuthenticationSchemes(configurable);

		// One builder backs both the serializer and the deserializer, so outgoing and incoming
		// dates use the same time zone. The response processor also receives the repository.
		GsonBuilder builder = newConfiguredGsonBuilder(repository);
		configurable.setRequestProcessor(new ProjectServerRestRequestProcessor(new GsonSerializer(builder)));
		configurable.setResponseProcessor(new ProjectServerRestResponseProcessor(new GsonDeserializer(builder), repository));
	}

	private void configureAuthenticationSchemes(RestClientConfiguration configurable) {
		if (isOnPremiseRepositoryUsingDefaultAuthenticator()) {
			/*
			 * On-prem with default authentication: enable ntlm or force preemptive basic authentication.
			 */
			configureNtlmOrPreemptiveBasicAuthentication(configurable);
		} else {
			// Covers online deployments, and on-premise ones that do not use default
			// authentication.
			configurable.setNtlmEnabled(false);
		}
	}

	private boolean isOnPremiseRepositoryUsingDefaultAuthenticator() {
		return isOnPremiseDeployment() && repository.usesDefaultAuthentication();
	}

	private boolean isOnPremiseDeployment() {
		return !SharePointApplicationVersion.isOnDemand(repository.getNormalizedLocation(), repository);
	}
	private void configureNtlmOrPreemptiveBasicAuthentication(RestClientConfiguration configurable){
		if (isNtlmAuthenticationEnabled()) {
			configurable.setNtlmEnabled(true);
		} else {
			configurable.setNtlmEnabled(false);
			// Preemptive Basic sends credentials with the first request instead of waiting for a
			// server challenge.
			configurable.enablePreemptiveBasicAuthentication();
		}
	}
	private boolean isNtlmAuthenticationEnabled() {
		Boolean enableNtlm = repository.getAttribute(ProjectServerRepositorySchema.ENABLE_NTLM_AUTHENTICATION);
		// An unset attribute counts as disabled, which selects preemptive Basic.
		return enableNtlm == null ? false : enableNtlm;
	}

	@SuppressWarnings("deprecation")
	GsonBuilder newConfiguredGsonBuilder(ArtifactRepository artifactRepository) {
		return new GsonBuilder().registerTypeAdapter(Date.class, new ProjectServerJsonDateAdapter(artifactRepository))
				.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory());
	}
}
