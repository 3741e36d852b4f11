/*
 * Reports, for each artifact type scope, which artifact service features the connector offers. The
 * framework's capability operation calls these hooks, and each answer is either a UiPathTypes type
 * check or a fixed false.
 */
package com.selvovo.connector.uipath;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.uipath.options.UiPathTypes;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;

public class UiPathArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		// changes to the labels of a TestCaseLog can not be detected
		if (UiPathTypes.isTestCaseLog(artifactSchemaScope)) {
			support.cannotDetectChangesForFieldWithFieldTemplate(UiPathFieldTemplates.LABELS);
		}
	}

	@Override
	protected boolean supportsCreateTestSteps(ArtifactSchemaScope artifactSchemaScope) {
		// Test case logs cannot take new test steps, while every other scope can.
		return !UiPathTypes.isTestCaseLog(artifactSchemaScope);
	}

	@Override
	protected boolean supportsUpdateArtifact(ArtifactSchemaScope artifactSchemaScope) {
		// Test executions are the only type that refuses updates.
		return !UiPathTypes.isTestExecution(artifactSchemaScope);
	}

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope, SearchType searchType) {
		// Search results come back in modification order for every type except test case logs.
		return !UiPathTypes.isTestCaseLog(schemaScope);
	}

	@Override
	protected boolean supportsStaleArtifactDetection(ArtifactSchemaScope artifactSchemaScope) {
		// Reported as false for every scope, whatever the type.
		return false;
	}

	@Override
	protected boolean supportsSubSecondRevisionResolution(ArtifactSchemaScope artifactSchemaScope) {
		// Revisions are never resolved below whole seconds, for any type.
		return false;
	}

	@Override
	protected boolean supportsCreateAttachment(ArtifactSchemaScope artifactSchemaScope) {
		// Defects are the only type that cannot gain attachments, and deletion below applies the
		// same rule.
		return !UiPathTypes.isDefect(artifactSchemaScope);
	}

	@Override
	protected boolean supportsDeleteAttachment(ArtifactSchemaScope artifactSchemaScope) {
		return !UiPathTypes.isDefect(artifactSchemaScope);
	}

}
