/*
 * Builds the read schema for issues when GitLabIsIssueType holds, starting from the common
 * artifact fields and adding assignee, assignees, comments, milestone and note-count fields.
 * Iteration and the three link fields are added only when flags in the repository state, read
 * through the injected RepositoryStateProvider, report a new enough server version. The resulting
 * field list therefore depends on the server the connector is talking to.
 */
package com.selvovo.connector.gitlab.issues.schema.issues;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.repository.GitLabRetrieveRepositoryStateOperation;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;
import com.selvovo.connector.gitlab.issues.schema.GitLabSchemaUtility;

import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssueArtifactSchema extends DefineArtifactSchemaOperation {

	/**
	 * A read-only variant of the assignee field, built once for the class and shared by every
	 * instance.
	 */
	private static final Field<PersonHandle> ASSIGNEE = GitLabFields.assignee().readOnly()
			.create();

	@Inject
	private RepositoryStateProvider provider;

	@SuppressWarnings("unchecked")
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> declaredFields = GitLabSchemaUtility.getCommonFieldsForArtifactSchema();

		declaredFields.add(ASSIGNEE);
		declaredFields.add(GitLabFields.ASSIGNEES);
		declaredFields.add(GitLabFields.COMMENTS);
		declaredFields.add(GitLabFields.MILESTONE);
		declaredFields.add(GitLabFields.USER_NOTES_COUNT);
		// Iteration is included only when the stored IS_VERSION_13_5_OR_LATER flag is true.
		if (supportsIterationEndpoint()) {
			declaredFields.add(GitLabFields.ITERATION);
		}
		// Relates-to, blocks and is-blocked-by are added together or not at all, gated on the
		// IS_VERSION_13_4_OR_LATER flag.
		if (supportsLinkedIssues()) {
			declaredFields.add(GitLabFields.RELATES_TO);
			declaredFields.add(GitLabFields.BLOCKS);
			declaredFields.add(GitLabFields.IS_BLOCKED_BY);
		}
		return declaredFields;
	}

	/**
	 * Reads the flag from the current repository state on each call; the Boolean is unboxed by the
	 * if statement in defineSchema.
	 */
	private Boolean supportsIterationEndpoint() {
		RepositoryState repositoryState = provider.get();
		return repositoryState.get(GitLabRetrieveRepositoryStateOperation.IS_VERSION_13_5_OR_LATER);
	}

	private Boolean supportsLinkedIssues() {
		RepositoryState repositoryState = provider.get();
		return repositoryState.get(GitLabRetrieveRepositoryStateOperation.IS_VERSION_13_4_OR_LATER);
	}
}
