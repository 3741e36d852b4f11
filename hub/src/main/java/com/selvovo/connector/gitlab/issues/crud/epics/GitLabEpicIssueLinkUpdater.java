/*
 * Keeps the issues attached to an epic in line with changes to its linked-issues fields. A caller
 * first checks shouldUpdate on the changed fields and then calls updateEpicLinks. That method
 * takes the changed fields built from the LINKED_ISSUES template, deletes each removed link, and
 * then POSTs each new one. Adding a link needs the issue's global id, so each target is first
 * fetched by project and iid. The REST client given to the constructor makes every request.
 */
package com.selvovo.connector.gitlab.issues.crud.epics;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.gitlab.issues.model.GitLabIssue;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class GitLabEpicIssueLinkUpdater {
	private final RestClient client;

	public GitLabEpicIssueLinkUpdater(RestClient client) {
		this.client = client;
	}

	public static boolean shouldUpdate(Set<Field<?>> fieldsToUpdate) {
		// This is true when at least one field comes from the LINKED_ISSUES template.
		return fieldsToUpdate.stream().anyMatch(x -> isIssueLinkField(x));
	}

	public void updateEpicLinks(ArtifactDelta artifactDelta) {
		Set<Field<List<ArtifactLink>>> issueFields = getChangedIssueLinkFields(artifactDelta);

		// All removals across all fields run before any additions, so a link that is both removed
		// and re-added ends up attached.
		issueFields.forEach((field) -> deleteLinks(artifactDelta.getArtifactLinksDelta(field).getRemovedValues()));
		issueFields.forEach((field) -> addLinks(artifactDelta.getArtifactLinksDelta(field).getNewValues()));
	}

	private Set<Field<List<ArtifactLink>>> getChangedIssueLinkFields(ArtifactDelta artifactDelta) {

		// Only link-template fields pass the filter, and these are then cast to link-list fields.
		return artifactDelta.getChangedFields().stream().filter(x -> isIssueLinkField(x)).map(x -> (Field<List<ArtifactLink>>) x)
				.collect(Collectors.toSet());
	}

	private static boolean isIssueLinkField(Field<?> field) {
		FieldTemplate<?> fieldTemplate = field.getFieldTemplate();

		// A field without a template never counts as an issue link field.
		return fieldTemplate != null && fieldTemplate.equals(GitLabFieldTemplates.LINKED_ISSUES);
	}

	private void deleteLinks(List<ArtifactLink> linksToRemove) {
		// Each removed link's own ID attribute is appended to the epic issues path for its DELETE.
		linksToRemove.stream().map(l -> l.getAttribute(ArtifactLinkFields.ID))
				.forEach(id -> client.createDelete("/groups/{#project_id}/epics/{#iid}/issues/" + id).execute(Void.class));
	}

	private void addLinks(List<ArtifactLink> linksToAdd) {
		try {
			// If an ArtifactNotFoundException is thrown, the remaining additions stop, while links
			// already added stay attached.
			linksToAdd.stream().map(l -> l.getTarget()).forEach(this::addIssueToEpic);
		} catch (ArtifactNotFoundException ex) {
			throw new LinkedArtifactNotFoundException("Link could not be added.", ex);
		}
	}

	// To get the correct id for this specific issue an GET request needs to be done to the projects/issues api,
	// where we can search the issue by it's iid
	private void addIssueToEpic(ArtifactHandle artifact) {
		// Get the required data from the passed artifactHandle
		String project_id = artifact.getAttributeChecked(GitLabFields.PROJECT).getId();
		// For example, a project id of "5" and an iid of 12 give "/projects/5/issues/12".
		String issueUrl = MessageFormat.format("/projects/{0}/issues/{1}", project_id,
				artifact.getAttributeChecked(GitLabFields.IID).toString());

		// Do a call to the get request on the ISSUE url
		GitLabIssue gitLabIssue = client.doGet(issueUrl, GitLabIssue.class);

		// Add the new issue (by id) to the Epic
		client.createPost("/groups/{#project_id}/epics/{#iid}/issues/" + gitLabIssue.getId()).execute(Void.class);
	}
}
