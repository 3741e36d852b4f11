/*
 * Builds an artifact for one epic. It GETs the epic and converts its values onto a new working
 * copy whose schema scope carries the handle's type. When the field profile asks for linked
 * issues, it also GETs the epic's issues and converts them into the LINKED_ISSUES field. It then
 * returns the finished artifact. This operation applies only to epics.
 */
package com.selvovo.connector.gitlab.issues.crud.epics;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;
import com.selvovo.connector.gitlab.issues.convert.GitLabToEntityValueConverter;
import com.selvovo.connector.gitlab.issues.model.GitLabEpic;
import com.selvovo.connector.gitlab.issues.model.GitLabIssueLink;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Implementation for the RetrieveArtifactOperation which is used to retrieve details for an epic in the GitLab use case.
 */
@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicRetrieveArtifactOperation extends RetrieveArtifactOperation {
	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactFieldProfile profile;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle artifactHandle) throws ArtifactNotFoundException {
		// The type is taken from the handle and not from the GitLab response, and it is used for
		// the working copy's scope.
		ValueWithLabel type = artifactHandle.getAttributeChecked(ArtifactFields.TYPE);

		GitLabEpic gitLabEpic = client.doGet("/groups/{#project_id}/epics/{#iid}", GitLabEpic.class);

		// The scope is given the type before the working copy is made from it.
		ArtifactWorkingCopy artifactWorkingCopy = createWorkingCopy(type);
		new GitLabToEntityValueConverter(conversions.forEntity(artifactWorkingCopy), gitLabEpic, artifactWorkingCopy)
				.convertOntoEntity(ArtifactWorkingCopy.class);

		// Skipping this step avoids the second request when linked issues are not wanted.
		if (shouldRetrieveIssueLinks()) {
			retrieveAndConvertIssueLinks(artifactWorkingCopy);
		}

		// The links are applied after the main conversion, so both sets of values are in the
		// returned artifact.
		return artifactWorkingCopy.toArtifact();
	}

	private ArtifactWorkingCopy createWorkingCopy(ValueWithLabel type) {
		ArtifactSchemaScope artifactSchemaScope = newArtifactSchemaScope();
		artifactSchemaScope.setAttribute(ArtifactFields.TYPE, type);
		return newArtifactWorkingCopy(artifactSchemaScope);
	}

	private boolean shouldRetrieveIssueLinks() {
		return profile.shouldRetrieve(GitLabFieldTemplates.LINKED_ISSUES);
	}

	private void retrieveAndConvertIssueLinks(ArtifactWorkingCopy artifactWorkingCopy) {
		// The response is read as an array of issue links.
		GitLabIssueLink[] gitLabIssueLinks = client.doGet("/groups/{#project_id}/epics/{#iid}/issues",
				GitLabIssueLink[].class);

		// The array is turned into a list before conversion, so an empty response becomes an empty
		// list in LINKED_ISSUES.
		conversions.forEntity(artifactWorkingCopy).convert(Arrays.stream(gitLabIssueLinks).collect(Collectors.toList()))
				.applyTo(GitLabFieldTemplates.LINKED_ISSUES);
	}
}
