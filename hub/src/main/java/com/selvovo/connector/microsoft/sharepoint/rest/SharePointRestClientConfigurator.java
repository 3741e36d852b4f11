/*
 * Prepares the REST client for SharePoint. Requests go under the /_api base path, one Gson setup
 * that writes nulls handles bodies, and the SharePoint request and response processors are
 * installed. NTLM is enabled only when the repository attribute is set and the repository is not
 * on demand. Preemptive basic authentication is used only when NTLM is off and the repository is
 * not on demand.
 */
package com.selvovo.connector.microsoft.sharepoint.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClientConfiguration;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.connector.microsoft.authentication.SharePointApplicationVersion;
import com.selvovo.connector.microsoft.sharepoint.SharePointRepositorySchema;

import javax.inject.Inject;

public class SharePointRestClientConfigurator extends Configurator<RestClientConfiguration> {

	@Inject
	ArtifactRepository repository;

	private static final String API_BASE = "/_api";

	@Override
	public void configure(RestClientConfiguration configurable) {
		configurable.setBasePath(API_BASE);
		// The same builder feeds both the serializer and the deserializer, so requests and
		// responses share one Gson configuration.
		final GsonBuilder builder = new GsonBuilder().serializeNulls();
		configurable.setRequestProcessor(new SharePointRequestProcessor(new GsonSerializer(builder)));
		configurable.setResponseProcessor(new SharePointResponseProcessor(new GsonDeserializer(builder), repository));
		configurable.setNtlmEnabled(getNtlmEnablement());
		if (needsPreemptiveAuthentication()) {
			configurable.enablePreemptiveBasicAuthentication();
		}
	}

	private boolean getNtlmEnablement() {
		return hasNtlmEnabled() && !isOnDemand();
	}

	private boolean needsPreemptiveAuthentication() {
		return !hasNtlmEnabled() && !isOnDemand();
	}

	private boolean hasNtlmEnabled() {
		Boolean ntlmEnabled = repository.getAttribute(SharePointRepositorySchema.ENABLE_NTLM_AUTHENTICATION);
		// An unset attribute counts as NTLM disabled.
		return ntlmEnabled == null ? false : ntlmEnabled.booleanValue();
	}

	private boolean isOnDemand() {
		// Uses the repository's normalized location to decide on-demand status, so it applies to
		// the whole client rather than per request.
		return SharePointApplicationVersion.isOnDemand(repository.getNormalizedLocation(), repository);
	}

}
