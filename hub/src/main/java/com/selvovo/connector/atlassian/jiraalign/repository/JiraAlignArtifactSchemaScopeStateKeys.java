/*
 * Holds the state key under which the exemplar artifact's field ids are stored for an artifact
 * schema scope.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.selvovo.artifacts.spi.state.ArtifactSchemaScopeStateKey;

import java.util.List;

public class JiraAlignArtifactSchemaScopeStateKeys {

	/**
	 * An exemplar Jira Align artifact's field Ids 
	 */
	public static final ArtifactSchemaScopeStateKey<List<String>> EXEMPLAR_ARTIFACT_FIELD_IDS = ArtifactSchemaScopeStateKey
	.createListKey("exemplarArtifactFieldIds", String.class);

	
}
