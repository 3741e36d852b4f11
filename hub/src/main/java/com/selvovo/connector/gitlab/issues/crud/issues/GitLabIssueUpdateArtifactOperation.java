/*
 * Applies an artifact delta to a GitLab issue. New comments are posted as notes and then removed
 * from the field set. The remaining fields go through the payload converter. The iteration entry
 * is taken out of that payload and sent as a GraphQL mutation. Changed link fields are handed to
 * GitLabIssueLinkUpdater. Whatever remains in the payload is sent in one PUT. The steps run in
 * this order: notes, iteration, links, then PUT.
 */
package com.selvovo.connector.gitlab.issues.crud.issues;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;
import com.selvovo.connector.gitlab.issues.convert.GitLabToPayloadValueConverter;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssueUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
		// The changed fields are copied so that removing COMMENTS below leaves the delta's own set
		// unchanged.
		Set<Field<?>> fieldsToUpdate = new HashSet<>(artifactDelta.getChangedFields());

		if (fieldsToUpdate.contains(GitLabFields.COMMENTS)) {
			createNewNotes(artifactDelta);
			// Removing COMMENTS keeps comments out of the converter and therefore out of the PUT
			// payload.
			fieldsToUpdate.remove(GitLabFields.COMMENTS);
		}

		GitLabToPayloadValueConverter converter = new GitLabToPayloadValueConverter(conversions.forEntity(artifactDelta),
				fieldsToUpdate);

		Map<String, Object> payload = converter.createPayloadMap();

		if (hasIteration(fieldsToUpdate)) {
			// Removing the entry keeps the iteration out of the PUT. If the key is absent, remove
			// returns null, and the mutation then gets iterationId:null.
			updateIteration(artifactDelta, payload.remove("iteration"));
		}

		// The link check runs on the reduced field set. The updater reads the removed and new
		// links from the delta itself.
		if (GitLabIssueLinkUpdater.shouldUpdate(fieldsToUpdate)) {
			new GitLabIssueLinkUpdater(client, conversions.forEntity(artifactDelta)).updateIssueLinks(artifactDelta);
		}

		// When nothing remains after the removals above, no PUT is sent. This happens, for
		// example, when only comments changed.
		if (!payload.isEmpty()) {
			client.createPut("/projects/{#project_id}/issues/{#iid}").execute(Void.class, payload);
		}
	}

	private void createNewNotes(ArtifactDelta delta) {
		// Only the comments delta's new comments are posted. forEachOrdered creates the notes in
		// the same order as that list.
		conversions.forEntity(delta)
				.convert(ArtifactFields.COMMENTS, delta.getCommentsDelta().getNewComments())
				.toListOf(Map.class)
				.stream()
				.forEachOrdered(commentPayload ->
						client.createPost("/projects/{#project_id}/issues/{#iid}/notes")
								.execute(Void.class, commentPayload));
	}

	private boolean hasIteration(Set<Field<?>> fieldsToUpdate) {
		return fieldsToUpdate.stream().anyMatch(FieldPredicates.fieldTemplate(GitLabFieldTemplates.ITERATION));
	}

	private void updateIteration(ArtifactDelta artifactDelta, @Nullable Object iteration) {
		client.withBasePath("/api").createPost("/graphql")
				.execute(
						Void.class,
						buildIterationRequest(artifactDelta, iteration));
	}

	private Map<String, String> buildIterationRequest(ArtifactDelta artifactDelta, @Nullable Object iteration) {
		Artifact artifact = artifactDelta.toArtifact();
		ValueWithLabel project = artifact.getAttributeChecked(ArtifactFields.PROJECT);
		Long iid = artifact.getAttributeChecked(GitLabFieldTemplates.IID);

		// A non-null value is escaped and quoted, so abc becomes "abc". A null value stays
		// unquoted, and %s prints the GraphQL literal null.
		String escapedIteration = iteration != null
				? String.format("\"%s\"", escapeGraphQlString(String.valueOf(iteration)))
				: null;
		// The project label is sent as projectPath and the iid is formatted with %d. For example,
		// team/app with iid 42 gives projectPath:"team/app" iid:"42".
		String setIterationOperation = String.format(
				"mutation {issueSetIteration(input: {projectPath:\"%s\" iid:\"%d\" iterationId:%s}) {issue {id title iteration {id title}}}}",
				escapeGraphQlString(project.getLabel()), iid, escapedIteration);
		return Collections.singletonMap("query", setIterationOperation);
	}

	// escapes backslashes and quotes so the value stays inside a GraphQL string literal
	private static @Nullable String escapeGraphQlString(@Nullable String value) {
		// Backslashes are doubled before quotes are escaped, so a\b"c becomes a\\b\"c rather than
		// double-escaping the added backslashes.
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
}
