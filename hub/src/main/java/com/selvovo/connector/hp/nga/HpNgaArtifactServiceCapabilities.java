/*
 * Answers per-scope capability questions for the artifact service, mostly from the scope's TYPE
 * attribute or from the injected repository state. Create, update and delete share one read-only
 * check against the supported entity types. Stale detection and the change-detection limits
 * instead depend on what the repository state retriever reports for the connected server.
 */
package com.selvovo.connector.hp.nga;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import javax.inject.Inject;

public class HpNgaArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Inject
	private RepositoryStateProvider repositoryService;

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		// Stale artifacts can be detected only when the server reports optimistic locking support,
		// so the answer depends on the repository and the scope argument is ignored.
		return HpNgaRepositoryStateRetriever.isOptimisticLockingSupported(repositoryService);
	}

	@Override
	protected boolean supportsCreateArtifact(ArtifactSchemaScope artifactSchemaScope) {
		return isWritableScope(artifactSchemaScope);
	}

	@Override
	protected boolean supportsDeleteArtifact(ArtifactSchemaScope artifactSchemaScope) {
		return isWritableScope(artifactSchemaScope);
	}

	@Override
	protected boolean supportsUpdateArtifact(ArtifactSchemaScope artifactSchemaScope) {
		return isWritableScope(artifactSchemaScope);
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		return true;
	}
	
	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope, ChangeDetectionSupport support) {
		// Both of these fields are registered as not change-detectable for every scope.
		support.cannotDetectChangesForFieldWithIdentity("link_to_test_suite");
		support.cannotDetectChangesForFieldWithFieldTemplate(HpNgaFieldTemplates.LINK_TO_DEFECTS);
		
		// Versions beginning with "15.1." also exclude fixed_on. For example, "15.1.20" matches,
		// while "15.10.1" does not, because its fifth character is '0' rather than '.'.
		if (HpNgaRepositoryStateRetriever.getVersion(repositoryService).startsWith("15.1.")) {
			support.cannotDetectChangesForFieldWithIdentity("fixed_on");
		}
	}

	/**
	 * Some workitems (like manual runs) do not support manual test step creation.
	 */
	@Override
	protected boolean supportsCreateTestSteps(ArtifactSchemaScope artifactSchemaScope) {
		ValueWithLabel type = artifactSchemaScope.getAttributeChecked(ArtifactFields.TYPE);
		// Compares the whole value-with-label object, so only a TYPE equal to the manual run value
		// blocks step creation and every other type returns true.
		return !type.equals(HpNgaEntityType.HpNgaSupportedEntityType.MANUAL_RUN.toValueWithLabel());
	}

	private boolean isWritableScope(ArtifactSchemaScope artifactSchemaScope) {
		ValueWithLabel type = artifactSchemaScope.getAttributeChecked(ArtifactFields.TYPE);
		// Only the id of the TYPE value is checked, so its label has no effect on whether a scope
		// is writable.
		return !HpNgaEntityType.HpNgaSupportedEntityType.isReadOnly(type.getId());
	}
}
