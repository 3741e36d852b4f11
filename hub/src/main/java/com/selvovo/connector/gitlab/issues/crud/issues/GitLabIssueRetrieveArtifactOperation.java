/*
 * Reads one GitLab issue into an artifact. The issue is fetched over REST and converted onto a
 * fresh working copy built from the handle's type. That same working copy is then filled in
 * further. The iteration comes from a GraphQL query, but only when repository state marks the
 * server as 13.5 or later. Issue links are read when any link field is in the field profile.
 * Comments are read when the profile asks for them. The working copy becomes the returned Artifact
 * only after all of these steps have written to it.
 */
package com.selvovo.connector.gitlab.issues.crud.issues;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.convert.GitLabToEntityValueConverter;
import com.selvovo.connector.gitlab.issues.model.GitLabIssue;
import com.selvovo.connector.gitlab.issues.model.GitLabIssueLink;
import com.selvovo.connector.gitlab.issues.model.GitLabNote;
import com.selvovo.connector.gitlab.issues.model.graphql.GitLabQlResponse;
import com.selvovo.connector.gitlab.issues.repository.GitLabRetrieveRepositoryStateOperation;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;
import com.selvovo.connector.gitlab.issues.search.GitLabPaginationStrategy;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssueRetrieveArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactFieldProfile profile;

	@Inject
	private RepositoryStateProvider provider;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
		// The type must be read first because the working copy's schema scope is set up from it.
		ValueWithLabel type = handle.getAttributeChecked(ArtifactFields.TYPE);

		GitLabIssue issue = client.doGet("/projects/{#project_id}/issues/{#iid}", GitLabIssue.class);

		ArtifactWorkingCopy workingCopy = createWorkingCopy(type);
		new GitLabToEntityValueConverter(conversions.forEntity(workingCopy), issue, workingCopy)
				.convertOntoEntity(ArtifactWorkingCopy.class);

		if (supportsIterationEndpoint()) {
			retrieveAndConvertIteration(handle, workingCopy);
		}

		if (shouldRetrieveIssueLinks()) {
			retrieveAndConvertIssueLinks(workingCopy);
		}

		if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
			retrieveAndSetComments(workingCopy);
		}

		return workingCopy.toArtifact();
	}

	private ArtifactWorkingCopy createWorkingCopy(ValueWithLabel type) {
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		scope.setAttribute(ArtifactFields.TYPE, type);
		return newArtifactWorkingCopy(scope);
	}

	private Boolean supportsIterationEndpoint() {
		RepositoryState repositoryState = provider.get();
		// The flag comes from the repository state the injected provider returns. That decides
		// whether the GraphQL iteration query is sent.
		return repositoryState.get(GitLabRetrieveRepositoryStateOperation.IS_VERSION_13_5_OR_LATER);
	}

	private void retrieveAndConvertIteration(ArtifactHandle handle, ArtifactWorkingCopy workingCopy) {
		// The request goes to the graphql path under the /api base rather than the client's usual
		// base path.
		GitLabQlResponse response = client.withBasePath("/api").doPost(
				"/graphql",
				GitLabQlResponse.class,
				buildIterationRequest(handle));

		conversions.forEntity(workingCopy)
				.convert(response.getIterationId())
				.applyTo(GitLabFieldTemplates.ITERATION);
	}

	private Map<String, String> buildIterationRequest(ArtifactHandle handle) {
		ValueWithLabel project = handle.getAttributeChecked(ArtifactFields.PROJECT);
		Long iid = handle.getAttributeChecked(GitLabFieldTemplates.IID);

		// The project label is used as the GraphQL fullPath. For example, a label of team/app and
		// iid 42 give project(fullPath: "team/app") with issue(iid: "42"). If the label is null,
		// the escape returns null and %s prints null.
		String findIterationOperation = String.format(
				"query {project(fullPath: \"%s\") {name issue(iid: \"%d\") {title iteration {id title}}}}",
				escapeGraphQlString(project.getLabel()), iid);
		return Collections.singletonMap("query", findIterationOperation);
	}

	// escapes backslashes and quotes so the value stays inside a GraphQL string literal
	private static @Nullable String escapeGraphQlString(@Nullable String value) {
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again. For example, a\b"c becomes a\\b\"c.
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * One GET serves all three link fields, so asking for any one of them triggers the fetch.
	 */
	private boolean shouldRetrieveIssueLinks() {
		return profile.shouldRetrieve(GitLabFieldTemplates.RELATES_TO) //
		                || profile.shouldRetrieve(GitLabFieldTemplates.BLOCKS) //
		                || profile.shouldRetrieve(GitLabFieldTemplates.IS_BLOCKED_BY);
	}

	private void retrieveAndConvertIssueLinks(ArtifactWorkingCopy workingCopy) {
		// The one array from the server is filtered three times. Each group is applied to the
		// field whose predicate it matches. A link that matches none of the three predicates is
		// not applied anywhere.
		GitLabIssueLink[] links = client.doGet("/projects/{#project_id}/issues/{#iid}/links", GitLabIssueLink[].class);
		conversions //
				.forEntity(workingCopy) //
				.convert(
						Arrays.stream(links) //
								.filter(link -> link.isBlocksLink()) //
								.collect(Collectors.toList())) //
				.applyTo(GitLabFieldTemplates.BLOCKS);
		conversions //
				.forEntity(workingCopy) //
				.convert(
						Arrays.stream(links) //
								.filter(link -> link.isBlockedByLink()) //
								.collect(Collectors.toList())) //
				.applyTo(GitLabFieldTemplates.IS_BLOCKED_BY);
		conversions //
				.forEntity(workingCopy) //
				.convert(
						Arrays.stream(links) //
								.filter(link -> link.isRelatesToLink()) //
								.collect(Collectors.toList())) //
				.applyTo(GitLabFieldTemplates.RELATES_TO);
	}

	private void retrieveAndSetComments(ArtifactWorkingCopy workingCopy) {
		// System notes are dropped before conversion, so only user-written notes become comments.
		List<GitLabNote> notes = retrievePagedNotes()
				.filter(GitLabNote::isNotSystemNote)
				.collect(Collectors.toList());

		conversions.forEntity(workingCopy)
				.convert(notes)
				.applyTo(ArtifactFields.COMMENTS);

		// Comments are sorted by creation date, and ties are broken by ID. IDs are compared as
		// strings, so for two comments with the same date, ID "10" sorts before "9".
		List<Comment> sortedComments = workingCopy.getAttributeChecked(ArtifactFields.COMMENTS)
				.stream()
				.sorted(comparingByDateThenById(CommentFields.ID))
				.collect(Collectors.toList());

		// The sorted list replaces the list the conversion wrote.
		workingCopy.setAttribute(ArtifactFields.COMMENTS, sortedComments);
	}

	private Stream<GitLabNote> retrievePagedNotes() {
		// The notes path asks for created_at ordering. GitLabPaginationStrategy drives the page
		// requests, and each page's array is flattened into a single stream of notes.
		return client.doGetPaged(
				"/projects/{#project_id}/issues/{#iid}/notes?order_by=created_at&{#pagination}",
				GitLabNote[].class,
				new GitLabPaginationStrategy())
				.stream()
				.flatMap(Arrays::stream);
	}

	/**
	 * The comparator is generic over Entity and is given the ID template. Here it is used only for
	 * Comment.
	 */
	private <E extends Entity> Comparator<E> comparingByDateThenById(FieldTemplate<String> idFieldTemplate) {
		Comparator<E> byDate =
				Comparator.comparing(e -> e.<Date> getAttributeChecked(ArtifactFields.CREATED));
		Comparator<E> byId =
				Comparator.comparing(e -> e.<String> getAttributeChecked(idFieldTemplate));

		return byDate.thenComparing(byId);
	}
}
