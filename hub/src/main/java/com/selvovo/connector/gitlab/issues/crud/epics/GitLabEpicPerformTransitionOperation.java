/*
 * Closes or reopens an epic by sending a PUT to the group epic endpoint, with the chosen
 * transition's id as state_event. It applies only to epics.
 */
package com.selvovo.connector.gitlab.issues.crud.epics;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsEpicType;

import javax.inject.Inject;

/**
 * Implementation for the {@link GitLabEpicPerformTransitionOperation} which is used to close/reopen epics in the GitLab
 * use case.
 */
@ConditionalOperation(GitLabIsEpicType.class)
public class GitLabEpicPerformTransitionOperation extends PerformArtifactTransitionOperation {
	@Inject
	private RestClient client;

	@Override
	protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
		// A transition id of "close" is sent as {"state_event": "close"}. The handle parameter is
		// not read, and the target comes from the path placeholders.
		client.createPut("/groups/{#project_id}/epics/{#iid}").execute(Void.class,
				ImmutableMap.of("state_event", transitionDelta.toTransition().getAttributeChecked(TransitionFields.ID)));
	}
}
