/*
 * Deletes an artifact through the REST API and picks the resource from the artifact's type: tasks
 * are deleted under pm/tasks, and every other type under dm/requests.
 */
package com.selvovo.connector.hp.ppm.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;

import javax.inject.Inject;

public class HpPpmDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		final ValueWithLabel type = handle.getAttributeChecked(ArtifactFields.TYPE);
		// Only an equals match with the task type constant selects the task resource, so any other
		// or unknown type falls through to the request delete.
		if (type.equals(HpPpmTypeOptionsOperation.TASK_TYPE)) {
			restClient.createDelete("pm/tasks/{#$id}").execute(Void.class);
		} else {
			restClient.createDelete("dm/requests/{#$id}").execute(Void.class);
		}
	}
}
