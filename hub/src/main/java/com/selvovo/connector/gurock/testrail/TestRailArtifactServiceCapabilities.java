/*
 * Decides, per artifact schema scope, which create, update and delete operations TestRail allows,
 * and what change detection can cover. Tests can never be created, updated or deleted. Test
 * results cannot be updated or deleted, but their creation is left to the base class. Test suites
 * depend on the project: multi-repository projects allow create, update and delete, and baseline
 * projects allow update only. Every other type falls back to the base-class answer, and
 * attachment-typed fields are reported as not change-detectable in every scope.
 */
package com.selvovo.connector.gurock.testrail;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.options.TestRailListProjectsOperation;

public class TestRailArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	/**
	 * Reports that revisions can't be told apart below one second, whatever the scope.
	 */
	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
		return false;
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		return false;
	}

	/**
	 * Only tests are refused here; test results are not checked, so their creation falls through
	 * to the base class.
	 */
	@Override
	protected boolean supportsCreateArtifact(ArtifactSchemaScope artifactSchemaScope) {
		if (TestRailType.isTest(artifactSchemaScope)) {
			return false;
		}
		if (TestRailType.isTestSuite(artifactSchemaScope)) {
			return TestRailListProjectsOperation.isMultiRepositoryProject(artifactSchemaScope);
		}
		return super.supportsCreateArtifact(artifactSchemaScope);
	}

	/**
	 * Suites in a baseline project can be updated even though they cannot be created or deleted
	 * there.
	 */
	@Override
	protected boolean supportsUpdateArtifact(ArtifactSchemaScope artifactSchemaScope) {
		if (TestRailType.isTest(artifactSchemaScope) || TestRailType.isTestResult(artifactSchemaScope)) {
			return false;
		} else if (TestRailType.isTestSuite(artifactSchemaScope)) {
			return TestRailListProjectsOperation.isMultiRepositoryProject(artifactSchemaScope)
					|| TestRailListProjectsOperation.isBaselineProject(artifactSchemaScope);
		}
		return super.supportsUpdateArtifact(artifactSchemaScope);
	}

	@Override
	protected boolean supportsDeleteArtifact(ArtifactSchemaScope artifactSchemaScope) {
		if (TestRailType.isTest(artifactSchemaScope) || TestRailType.isTestResult(artifactSchemaScope)) {
			return false;
		}
		if (TestRailType.isTestSuite(artifactSchemaScope)) {
			return TestRailListProjectsOperation.isMultiRepositoryProject(artifactSchemaScope);
		}
		return super.supportsDeleteArtifact(artifactSchemaScope);
	}

	/**
	 * Applies the same attachment restriction in every scope and adds nothing else; super is not
	 * called.
	 */
	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		support.cannotDetectChangesForFieldsOfComponentType(Attachment.class);
	}

}
