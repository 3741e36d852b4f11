/*
 * Tells the artifact framework what the Tosca connector supports for a given schema scope. Search
 * results can come back in modification order for every scope and search type. Some fields are
 * left out of change detection, depending on the artifact type. Test-step creation is offered only
 * for test cases, and only when a system property switches it on.
 */
package com.selvovo.connector.tricentis.tosca;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ChangeDetectionSupport;
import com.selvovo.artifacts.spi.DefineArtifactServiceCapabilitiesOperation;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactSchemaScope;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

public class ToscaArtifactServiceCapabilities extends DefineArtifactServiceCapabilitiesOperation {

	@Override
	protected boolean supportsSearchResultsInModificationOrder(ArtifactSchemaScope schemaScope,
			SearchType searchType) {
		// The result is the same for every scope and search type; neither argument is consulted.
		return true;
	}

	@Override
	protected void collectChangeDetectionSupport(ArtifactSchemaScope artifactSchemaScope,
			ChangeDetectionSupport support) {
		// The two type checks are independent, so a scope that matches neither type leaves change
		// detection untouched.
		if (artifactSchemaScope.getAttributeChecked(ToscaFieldTemplates.TYPE)
				.equals(ToscaTypeEnum.EXECUTION_ENTRY.toValueWithLabel())) {
			support.cannotDetectChangesForFieldWithIdentity(ToscaFields.LINKED_DEFECTS.getIdentity());
		}

		if (artifactSchemaScope.getAttributeChecked(ToscaFieldTemplates.TYPE)
				.equals(ToscaTypeEnum.EXECUTION_TEST_CASE_LOG.toValueWithLabel())) {
			support.cannotDetectChangesForFieldWithFieldTemplate(ArtifactFields.SUMMARY);
			support.cannotDetectChangesForFieldWithIdentity(ToscaFields.LINKED_REQUIREMENTS.getIdentity());
		}
	}

	@Override
	protected boolean supportsCreateTestSteps(ArtifactSchemaScope artifactSchemaScope) {
		String type = artifactSchemaScope.getAttributeChecked(ToscaArtifactSchemaScope.TYPE).getId();
		// Both conditions must hold, so while the property is unset no type gets test-step
		// creation, not even test cases.
		return ToscaTestStepsSupport.isEnabled() && ToscaTypeEnum.TEST_CASE.getTypeId().equals(type);
	}
}
