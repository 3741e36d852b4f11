/*
 * Finds which attribute keys Jira Align items of the scope's type carry, by fetching one item from
 * the scope's endpoint and reading its keys. The schema-state operation uses it, and the client
 * and scope given at construction are used for one lookup.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchemaScope;

import java.text.MessageFormat;
import java.util.Set;

public class JiraAlignExemplarArtifactIdRetriever {

	private final RestClient restClient;
	private final ArtifactSchemaScope artifactSchemaScope;

	JiraAlignExemplarArtifactIdRetriever(RestClient restClient, ArtifactSchemaScope artifactSchemaScope) {
		this.restClient = restClient;
		this.artifactSchemaScope = artifactSchemaScope;
	}

	Set<String> getExemplarArtifactFieldIds() {
		// top=1 limits the request to at most one item, which is all the key lookup needs.
		final JiraAlignItem[] exemplarArtifacts = restClient.doGet("/{#endpoint}?top=1", JiraAlignItem[].class);

		// With no items of this type the keys cannot be learned, so the scope's type label is put
		// in an error asking the user to create one.
		if (exemplarArtifacts.length == 0) {
			throw new ConnectorException(
					MessageFormat
							.format("At least one artifact of type {0} is needed for use as an exemplar. Please add an artifact of this type.",
									artifactSchemaScope
											.getAttributeChecked(JiraAlignArtifactSchemaScope.TYPE).getLabel()));
		}

		// Only the first item is inspected, so keys missing from that item are not reported.
		return exemplarArtifacts[0].getAttributeKeys();
	}



}
