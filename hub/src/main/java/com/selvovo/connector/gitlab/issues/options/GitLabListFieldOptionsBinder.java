/*
 * Tells the binder which options operation fills each field, scope by scope. The schema, handle,
 * search, partial-artifact and artifact scopes all start from bindAllFieldsInScope, which covers
 * type and project. A full artifact also gets the state, labels, milestone and iteration lists.
 * Person scope gets only the person-state list and none of the shared bindings. Some fields get
 * two operations, one for issues and one for epics. The epic operations carry a
 * ConditionalOperation annotation tied to the epic type.
 */
package com.selvovo.connector.gitlab.issues.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.gitlab.issues.options.epics.GitLabEpicListGroupsOperation;
import com.selvovo.connector.gitlab.issues.options.epics.GitLabEpicListLabelsOperation;
import com.selvovo.connector.gitlab.issues.options.issues.GitLabIssueListLabelsOperation;
import com.selvovo.connector.gitlab.issues.options.issues.GitLabIssueListProjectsOperation;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;
import com.selvovo.connector.gitlab.issues.schema.GitLabUserSchema;

public class GitLabListFieldOptionsBinder extends ListArtifactFieldOptionsOperationBinderOperation {

	@Override
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
			ListFieldOptionsOperationBinder binder) {
		bindAllFieldsInScope(binder);
	}
	
	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
		// The shared bindings are made first, and the artifact-only bindings below come after
		// them.
		bindAllFieldsInScope(binder);

		// override
		binder.bind(GitLabListIssueStateOperation.class, GitLabFields.STATE);

		// Both label operations are bound to the same field. The epic one queries group labels and
		// is conditional on the epic type.
		binder.bind(GitLabIssueListLabelsOperation.class, GitLabFields.LABELS);
		binder.bind(GitLabEpicListLabelsOperation.class, GitLabFields.LABELS);

		binder.bind(GitLabListMilestonesOperation.class, GitLabFields.MILESTONE);
		// Iteration is bound through a field template, not a GitLabFields constant.
		binder.bind(GitLabListIterationsOperation.class, GitLabFieldTemplates.ITERATION);
	}

	@Override
	protected void bindListFieldOptionsOperations(ArtifactHandle artifact, ListFieldOptionsOperationBinder binder) {
		bindAllFieldsInScope(binder);
	}
	
	@Override
	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition, ListFieldOptionsOperationBinder binder) {
		bindAllFieldsInScope(binder);
	}


	@Override
	protected void bindListFieldOptionsOperations(PartialArtifact partial, ListFieldOptionsOperationBinder binder) {
		bindAllFieldsInScope(binder);
	}

	@Override
	protected void bindListFieldOptionsOperations(Person person, ListFieldOptionsOperationBinder binder) {
		// Only person state is bound here, so type and project options are not offered for people.
		binder.bind(GitLabListPersonStateOperation.class, GitLabUserSchema.PERSON_STATE);
	}

	/**
	 * Any auto-bound bound options go here.
	 */
	protected void bindAllFieldsInScope(ListFieldOptionsOperationBinder binder) {
		binder.bind(GitLabListArtifactTypesOperation.class, ArtifactFields.TYPE);
        binder.bind(GitLabIssueListProjectsOperation.class, ArtifactFields.PROJECT);
        // The project field holds a project for issues but a group for epics. That is why the epic
        // label query puts the project id into a groups path.
        binder.bind(GitLabEpicListGroupsOperation.class, ArtifactFields.PROJECT);
	}
}
