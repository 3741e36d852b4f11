/*
 * Deletes a Pivotal Tracker item through the injected REST client, sending tasks to a tasks path
 * under their parent story and every other type to a path built from its type.
 */
package com.selvovo.connector.pivotal.tracker.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import javax.inject.Inject;

public class PivotalDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		String typeId = handle.getAttributeChecked(PivotalFields.TYPE).getId();

		// Tasks sit under a story, so their delete needs the parent story id, passed as the
		// {story} argument.
		if (typeId.equals(PivotalListFullTypeOptionsOperation.TASK_TYPE.getId())) {
			String parentStoryId = handle.getAttributeChecked(PivotalFields.PARENT_STORY_ID);
			restClient.createDelete("/projects/{#$project}/stories/{story}/tasks/{#$handleId}", parentStoryId)
					.execute(Void.class);
		} else {
			// Other types fill every path segment from template placeholders and pass no extra
			// arguments.
			restClient.createDelete("/projects/{#$project}/{#type}/{#$handleId}").execute(Void.class);
		}
	}

}
