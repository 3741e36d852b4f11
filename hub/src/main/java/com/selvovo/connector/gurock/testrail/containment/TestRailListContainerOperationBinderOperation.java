/*
 * Registers the same two list-container operations, one for test suites and one for sections, with
 * the binder for every kind of binding request. The four overrides cover an artifact, a schema
 * scope, a containment and a search definition. Each ignores its context argument and delegates to
 * bindContainers, so every context offers the same suite and section pickers.
 */
package com.selvovo.connector.gurock.testrail.containment;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinder;
import com.selvovo.artifacts.spi.containment.ListContainerOperationBinderOperation;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldTemplates;

public class TestRailListContainerOperationBinderOperation extends ListContainerOperationBinderOperation {

	@Override
	protected void bindListContainerOperations(Artifact artifact, ListContainerOperationBinder binder) {
		bindContainers(binder);
	}

	@Override
	protected void bindListContainerOperations(ArtifactSchemaScope artifactSchemaScope,
			ListContainerOperationBinder binder) {
		bindContainers(binder);
	}

	@Override
	protected void bindListContainerOperations(Containment containment, ListContainerOperationBinder binder) {
		bindContainers(binder);
	}

	@Override
	protected void bindListContainerOperations(QueryLanguageSearchDefinition searchDefinition,
			ListContainerOperationBinder binder) {
		bindContainers(binder);
	}

	private void bindContainers(ListContainerOperationBinder binder) {
		// Each operation is bound to the schema field whose container values it produces: suites
		// for TEST_SUITE and sections for SECTION.
		binder.bind(TestRailListTestSuiteContainerOperation.class, TestRailFieldTemplates.TEST_SUITE);
		binder.bind(TestRailListSectionContainerOperation.class, TestRailFieldTemplates.SECTION);
	}

}
