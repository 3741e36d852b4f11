/*
 * Creates a Tracker item from an artifact delta and returns a handle carrying project, type,
 * server id and parent story id. Tasks are recognised by comparing type ids and are posted under
 * their story's tasks endpoint. All other types go through PivotalArtifactBuilder, get the delta's
 * new comments embedded, and are posted in a single request. Both paths reject a response without
 * an id before building the handle.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.pivotal.tracker.model.PivotalNonTaskArtifact;
import com.selvovo.connector.pivotal.tracker.model.PivotalTask;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		Artifact artifact = delta.toArtifact();
		ValueWithLabel project = artifact.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		ToModelValueConversion conversion = conversions.forEntity(delta);

		// Only the id is compared here, unlike the full-value type checks in
		// PivotalArtifactBuilder.
		if (type.getId().equals(PivotalListFullTypeOptionsOperation.TASK_TYPE.getId())) {
			return createTaskArtifact(project, type, conversion);
		} else {
			return createNonTaskArtifact(delta, project, type, conversion);
		}
	}

	private ArtifactHandle createTaskArtifact(ValueWithLabel project, ValueWithLabel type, ToModelValueConversion conversion) {
		PivotalTask pivotalTask = PivotalTaskBuilder.buildPivotalTask(conversion);

		// The story id comes from the built task and fills the {story} segment, so the task is
		// created under that story.
		PivotalTask response = restClient
				.createPost("/projects/{#$project}/stories/{story}/tasks", pivotalTask.getStoryId())
				.execute(PivotalTask.class, pivotalTask).getPayload();

		String id = response.getId();
		String storyId = response.getStoryId();

		// Throws ConnectorException when the response has no id or no story id, so the
		// checkNotNull calls after it never see null.
		validateArtifact(id, storyId);

		return buildArtifactHandle(project, type, Preconditions.checkNotNull(id), Preconditions.checkNotNull(storyId));
	}

	private ArtifactHandle createNonTaskArtifact(ArtifactDelta artifactDelta, ValueWithLabel project,
			ValueWithLabel type, ToModelValueConversion conversion) {
		PivotalNonTaskArtifact pivotalArtifact = PivotalArtifactBuilder.buildArtifact(artifactDelta, conversion);

		PivotalCommentCreator commentCreator = new PivotalCommentCreator(conversions, restClient);
		// New comments travel inside the create payload rather than being posted separately,
		// because the item's id is not known until this request returns.
		pivotalArtifact.setComments(commentCreator.buildPivotalComments(artifactDelta.getCommentsDelta()
				.getNewComments()));

		PivotalNonTaskArtifact response = restClient.doPost("/projects/{#$project}/{#type}",
				PivotalNonTaskArtifact.class, pivotalArtifact);

		String id = response.getId();

		// The parent story id is the fixed "-1" for non-task items, so only the id check can fail
		// here.
		validateArtifact(id, "-1");

		return buildArtifactHandle(project, type, Preconditions.checkNotNull(id), "-1");
	}

	/**
	 * Sets every attribute on a fresh handle builder; parentStoryId is a real story id for tasks
	 * and "-1" otherwise.
	 */
	private ArtifactHandle buildArtifactHandle(ValueWithLabel project, ValueWithLabel type, String id,
			String parentStoryId) {
		ArtifactHandleBuilder handleBuilder = newHandleBuilder();
		handleBuilder.setAttribute(PivotalFields.PROJECT, project);
		handleBuilder.setAttribute(PivotalFields.TYPE, type);
		handleBuilder.setAttribute(PivotalFields.HANDLE_ID, id);
		handleBuilder.setAttribute(PivotalFields.PARENT_STORY_ID, parentStoryId);
		return handleBuilder.create();
	}

	/**
	 * Both values come from the server response and may be null; a null in either aborts creation
	 * with a ConnectorException.
	 */
	private void validateArtifact(@Nullable String id, @Nullable String parentStoryId) {
		if (id == null) {
			throw new ConnectorException("Created artifact does not have an id.");
		}
		if (parentStoryId == null) {
			throw new ConnectorException("Created artifact does not have a parent story id.");
		}
	}
}
