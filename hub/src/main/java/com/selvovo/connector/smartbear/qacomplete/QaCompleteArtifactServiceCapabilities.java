/*
 * Reports what the artifact service of this connector can do for a given schema scope. Revisions
 * are not resolved below one second, and search results are not promised in modification order.
 * Whether changes to links can be detected depends on the repository version.
 */
package com.selvovo.connector.smartbear.qacomplete;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.smartbear.qacomplete.repository.QaCompleteRepositoryVersionUtil;

import javax.inject.Inject;

public class QaCompleteArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {
	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
		return false;
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport changeDetectionSupport) {
		// The version helper reads the injected repository state; if it says linked-item changes
		// are not tracked, every field whose components are ArtifactLink is marked as not
		// change-detectable.
		if (!QaCompleteRepositoryVersionUtil.isLinkedItemsChangeDetectionSupported(repositoryStateProvider)) {
			changeDetectionSupport.cannotDetectChangesForFieldsOfComponentType(ArtifactLink.class);
		}
	}
}
