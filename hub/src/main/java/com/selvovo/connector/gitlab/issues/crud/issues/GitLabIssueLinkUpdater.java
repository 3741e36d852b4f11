package com.selvovo.connector.gitlab.issues.crud.issues;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicate;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.gitlab.issues.model.GitLabCreateIssueLinkRequest;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This is complicated, to deal with a few oddities of GitLab links and how the CRUD notion of updates work.
 */
public class GitLabIssueLinkUpdater {

	private final RestClient client;
	private final ToModelValueConversion conversion;

	public GitLabIssueLinkUpdater(RestClient client, ToModelValueConversion conversion) {
		this.client = client;
		this.conversion = conversion;
	}

	/**
	 * True when any changed field is a blocks, is-blocked-by or relates-to link field.
	 */
	public static boolean shouldUpdate(Set<Field<?>> fieldsToUpdate) {
		return fieldsToUpdate.stream().anyMatch(isIssueLinkField());
	}

	/**
	 * This finds the changes applied to a given issue and applies them to the Gitlab issue in question. The CRUD notion
	 * of 'updates' is not especially workable here, since we do not 'update' GitLab links on the server, we delete them
	 * and then re-add them (in essence). There's not really an 'update' operation for a link, even though it shows up
	 * in the delta.
	 */
	public void updateIssueLinks(ArtifactDelta delta) {
		// Every removal runs across all link fields before any addition, so a link moved between
		// fields is deleted before it is recreated.
		Set<Field<List<ArtifactLink>>> issueFields = getChangedIssueLinkFields(delta);

		// for each of the changed fields,
		// 1. delete old links that have been removed
		issueFields.forEach(field -> deleteLinks(delta.getArtifactLinksDelta(field).getRemovedValues()));
		// 2. add the new links
		issueFields.forEach(field -> addLinks(field, delta.getArtifactLinksDelta(field).getNewValues(), delta));
	}

	private Set<Field<List<ArtifactLink>>> getChangedIssueLinkFields(ArtifactDelta delta) {
		return delta.getChangedFields().stream().filter(isIssueLinkField()).map(field -> (Field<List<ArtifactLink>>) field)
				.collect(Collectors.toSet());
	}

	/**
	 * The same three link templates decide both whether an update runs and which fields it
	 * touches.
	 */
	private static FieldPredicate isIssueLinkField() {
		return FieldPredicates.or( //
				FieldPredicates.fieldTemplate(GitLabFieldTemplates.BLOCKS), //
				FieldPredicates.fieldTemplate(GitLabFieldTemplates.IS_BLOCKED_BY), //
				FieldPredicates.fieldTemplate(GitLabFieldTemplates.RELATES_TO));
	}

	/**
	 * Each removed link must carry its GitLab link ID attribute; that ID addresses the link on the
	 * current issue.
	 */
	private void deleteLinks(List<ArtifactLink> linksToRemove) {
		linksToRemove //
				.stream() //
				.map(link -> link.getAttribute(ArtifactLinkFields.ID)) //
				.forEach(linkId -> client.createDelete("/projects/{#project_id}/issues/{#iid}/links/" + linkId).execute(Void.class));
	}

	/**
	 * A missing linked artifact is rethrown as LinkedArtifactNotFoundException so callers can tell
	 * it apart from the issue itself being missing.
	 */
	private void addLinks(Field<List<ArtifactLink>> field, List<ArtifactLink> linksToAdd, ArtifactDelta delta) {
		try {
			// Is-blocked-by links are created from the other issue's side; all other link types
			// are posted on this issue.
			if (GitLabFieldTemplates.IS_BLOCKED_BY.equals(field.getFieldTemplate())) {
				addIsBlockedBy(delta, linksToAdd);
			}
			else {
				conversion //
						.convert(field, linksToAdd) //
						.toListOf(GitLabCreateIssueLinkRequest.class)
						.stream() //
						.forEach(
								request -> client
										.createPost("/projects/{#project_id}/issues/{#iid}/links").execute(Void.class, request));
			}
		}
		catch (ArtifactNotFoundException e) {
			throw new LinkedArtifactNotFoundException("Link could not be added.", e);
		}
	}

	private void addIsBlockedBy(ArtifactDelta delta, List<ArtifactLink> linksToAdd) {
		// HACK: maybe if we gave the blocked by field a template
		// then we wouldn't need this as the converse of the original
		// artifact.
		// Essentially, we store the blocked by rel type in the blocks
		// field, since the type of those links is the artifact link type
		// and links from the current issue to any other issue can only be
		// of one type, we can then sneakily create blocked-by links by
		// reversing the direction of the relationship.
		// So: we can create this request from the original artifact
		// add it to all the targets, and it looks like 'blocked by' in
		// Devstream because it's a link with a blocked-by relationship
		// type, from X to this issue.

		GitLabCreateIssueLinkRequest request = conversion
				.convert(GitLabFields.BLOCKS, List.of(ArtifactLink.create(delta.toArtifact().toHandle()))) //
				.toListOf(GitLabCreateIssueLinkRequest.class) //
				.get(0); // since we reverse the original artifact, we get back just one back.

		// Each request is posted on the target issue, so project and iid come from the target's
		// attributes, not from placeholders.
		linksToAdd.stream() //
				.map(ArtifactLink::getTarget) //
				.forEach(target -> {
					client.createPost(
							"/projects/{projectId}/issues/{iid}/links",
							target.getAttributeChecked(ArtifactFields.PROJECT).getId(),
							target.getAttribute(GitLabFieldTemplates.IID)) //
							.execute(Void.class, request);
				});
	}
}
