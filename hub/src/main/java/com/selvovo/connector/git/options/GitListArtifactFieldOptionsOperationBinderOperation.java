/*
 * Binds the options providers for the branch and artifact-type fields. All three overloads,
 * whether for a schema scope, a single artifact or a search definition, delegate to
 * bindGlobalListOptions, so every context gets the same bindings.
 */
package com.selvovo.connector.git.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.connector.git.schema.GitArtifactSchema;
import com.selvovo.connector.git.schema.GitFieldTemplates;

public class GitListArtifactFieldOptionsOperationBinderOperation
		extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		bindGlobalListOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		bindGlobalListOptions(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
		bindGlobalListOptions(binder);
	}

	/**
	 * The BRANCH template field and the BRANCHES schema field both get their values from
	 * GitListBranchesOperation, so their option ids match. TYPE gets the single commit option from
	 * GitArtifactTypes.
	 */
	private void bindGlobalListOptions(ListFieldOptionsOperationBinder binder) {
		binder.bind(GitListBranchesOperation.class, GitFieldTemplates.BRANCH);
		binder.bind(GitListBranchesOperation.class, GitArtifactSchema.BRANCHES);
		binder.bind(GitArtifactTypes.class, ArtifactFields.TYPE);
	}

}
