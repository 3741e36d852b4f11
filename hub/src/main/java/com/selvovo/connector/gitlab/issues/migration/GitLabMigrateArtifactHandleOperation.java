package com.selvovo.connector.gitlab.issues.migration;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.gitlab.issues.model.GitLabIssue;
import com.selvovo.connector.gitlab.issues.repository.GitLabRetrieveRepositoryStateOperation;
import com.selvovo.connector.gitlab.issues.schema.GitLabArtifactHandleSchema;
import com.selvovo.connector.gitlab.issues.search.GitLabMatchingPageVisitor;
import com.selvovo.connector.gitlab.issues.search.GitLabMatchingPaginationStrategy;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Migrates legacy artifact handles, which identify an issue by ID, to handles that carry the IID.
 */
public class GitLabMigrateArtifactHandleOperation extends MigrateEntityOperation<ArtifactHandle> {

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Inject
	private RestClient restClient;

	@Override
	protected void migrate(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
		migrateEntityToAddIID(oldEntity, migratedEntity);
	}

	private void migrateEntityToAddIID(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
		// Handles already lacking the legacy ID are left untouched, so running the migration again
		// does nothing to them.
		if (!oldEntity.getSchema().hasField(GitLabLegacyArtifactHandleSchema.ID)) {
			// No legacy ID to migrate, skip it.
			return;
		}

		// The cast assumes the repository state always holds a Boolean for this key; a missing
		// entry would fail on unboxing.
		if ((boolean) repositoryStateProvider.get().get(GitLabRetrieveRepositoryStateOperation.API_V3_IS_SUPPORTED)) {
			// APIv3 still allows access to artifacts using the ID field, so use it to retrieve the data
			migrateUsingApiV3(oldEntity, migratedEntity);
		} else {
			migrateUsingApiV4(oldEntity, migratedEntity);
		}

	}

	private void migrateUsingApiV3(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
		try {
			// The {#project_id} and {#id} placeholders are filled by the rest client, which is
			// expected to take them from the handle's fields of those identity names.
			GitLabIssue targetIssue = restClient//
					.withBasePath("/api/v3")//
					.doGet("/projects/{#project_id}/issues/{#id}", GitLabIssue.class);
			migratedEntity.setAttribute(GitLabArtifactHandleSchema.IID, targetIssue.getIid());
		} catch (ArtifactNotFoundException artifactNotFound) {
			// The issue could not be found,
			// so the IID is completed with a fake id derived from the old ID.
			migratedEntity.setAttribute(GitLabArtifactHandleSchema.IID,
					makeFakeId(oldEntity.getAttributeChecked(GitLabLegacyArtifactHandleSchema.ID)));
		}
	}

	private void migrateUsingApiV4(ArtifactHandle oldEntity, MutableEntity migratedEntity) {
		// APIv4 has no lookup by ID, so the project's issues are searched for the one with the old ID
		Long id = oldEntity.getAttributeChecked(GitLabLegacyArtifactHandleSchema.ID);
		// The project value's id is a numeric string, e.g. "42" becomes 42L.
		Long projectId = Long.valueOf(oldEntity.getAttributeChecked(ArtifactFields.PROJECT).getId());

		List<GitLabIssue> issues = retrieveArtifactUsingIdInsteadOfIid(restClient, id, projectId);
		migratedEntity.setAttribute(GitLabArtifactHandleSchema.IID, getMatchingIidOrFakeIid(oldEntity, issues));
	}

	/**
	 * A fake IID is negative, so it can never collide with a real IID: ID 1234 becomes -1234.
	 */
	@VisibleForTesting
	static Long makeFakeId(long id) {
		return Long.valueOf(id * -1);
	}

	private Long getMatchingIidOrFakeIid(ArtifactHandle oldEntity, List<GitLabIssue> issues) {
		Long id = oldEntity.getAttributeChecked(GitLabLegacyArtifactHandleSchema.ID);
		// Only the first issue with a matching ID is used.
		Optional<GitLabIssue> targetIssue = issues.stream().filter(issue -> (id.equals(issue.getId()))).findFirst();
		return targetIssue.isPresent() ? targetIssue.get().getIid() : makeFakeId(id.longValue());
	}

	/**
	 * Returns all GitLab issues of the given project that match the given id.
	 * 
	 * @param providedRestClient
	 *            The REST client that gives access to the GitLab API.
	 * @param id
	 *            The id of the issue that must match.
	 * @param projectId
	 *            The GitLab id of the project owning the desired issues.
	 * @return The list of GitLab issues with the same id.
	 */
	@VisibleForTesting
	List<GitLabIssue> retrieveArtifactUsingIdInsteadOfIid(RestClient providedRestClient, Long id, Long projectId) {
		// The same predicate drives both the pagination strategy and the visitor, so paging and
		// collecting agree on what a match is.
		Predicate<GitLabIssue> idMatchingPredicate = new IdMatchingPredicate(id);
		GitLabMatchingPageVisitor<GitLabIssue> visitor = new GitLabMatchingPageVisitor<>(idMatchingPredicate);
		providedRestClient.doGetPaged("/projects/" + projectId + "/issues?{#pagination}", GitLabIssue[].class,
				new GitLabMatchingPaginationStrategy(idMatchingPredicate), visitor);

		return visitor.getMatches();
	}

	/**
	 * Matches an issue by its global ID; null issues never match.
	 */
	private static class IdMatchingPredicate implements Predicate<GitLabIssue> {

		private final Long idToMatch;

		public IdMatchingPredicate(Long idToMatch) {
			this.idToMatch = idToMatch;
		}

		@Override
		public boolean test(@Nullable GitLabIssue issue) {
			return (issue != null && idToMatch.equals(issue.getId()));
		}
	}

}
