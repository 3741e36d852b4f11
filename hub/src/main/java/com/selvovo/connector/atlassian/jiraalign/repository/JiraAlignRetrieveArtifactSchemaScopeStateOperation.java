package com.selvovo.connector.atlassian.jiraalign.repository;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.state.RetrieveArtifactSchemaScopeStateOperation;

import java.util.Set;

import javax.inject.Inject;

/**
 * Records the field ids of an exemplar Jira Align artifact in the schema scope's state, using the
 * exemplar retriever with the injected REST client.
 */
public class JiraAlignRetrieveArtifactSchemaScopeStateOperation extends RetrieveArtifactSchemaScopeStateOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void retrieveArtifactSchemaScopeState(ArtifactSchemaScope artifactSchemaScope) {
		final Set<String> exemplarArtifactFieldIds = new JiraAlignExemplarArtifactIdRetriever(restClient,
				artifactSchemaScope).getExemplarArtifactFieldIds();
		// The set is copied into an immutable list to match the key's List type; order follows the
		// set's iteration order.
		storeValue(JiraAlignArtifactSchemaScopeStateKeys.EXEMPLAR_ARTIFACT_FIELD_IDS,
				ImmutableList.copyOf(exemplarArtifactFieldIds));
	}

}
