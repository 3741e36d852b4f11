/*
 * Performs a GitLab issue transition with one PUT to the issue's REST path, whose body is a
 * one-entry map of state_event to the transition's ID; the injected client is the only state.
 */
package com.selvovo.connector.gitlab.issues.crud.issues;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.transition.PerformArtifactTransitionOperation;
import com.selvovo.artifacts.types.TransitionDelta;
import com.selvovo.connector.gitlab.issues.condition.GitLabIsIssueType;

import javax.inject.Inject;

/**
 * Applies only where GitLabIsIssueType holds.
 */
@ConditionalOperation(GitLabIsIssueType.class)
public class GitLabIssuePerformTransitionOperation extends PerformArtifactTransitionOperation {

	/**
	 * Filled by field injection and never set elsewhere, so an instance built without the injector
	 * keeps this null.
	 */
	@Inject
	private RestClient client;

	/**
	 * artifactHandle is unused here; the issue is addressed only through the #project_id and #iid
	 * placeholders, which get no explicit arguments.
	 */
	@Override
	protected void performTransition(ArtifactHandle artifactHandle, TransitionDelta transitionDelta) {
		// The transition ID is sent as-is as GitLab's state_event, so transition IDs must be valid
		// state_event values.
		client.createPut("/projects/{#project_id}/issues/{#iid}") //
				.execute(Void.class, ImmutableMap.of("state_event", transitionDelta.toTransition().getAttributeChecked(
						TransitionFields.ID)));
	}

}
