/*
 * Updates Primary Planning Level artifacts through the project service. When the delta reports
 * changed basic attributes, it builds an UpdateProjectRequest wrapping a single PVProject and
 * sends it to the Update SOAP action; otherwise nothing is sent. The PVProject holds the key,
 * father key, description, notes, schedule dates and work id. The key must pass
 * PlanviewKeys.isValidKey, and the PPL_PARENT attribute must be present, or building the request
 * throws.
 */
package com.selvovo.connector.planview.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewIsPplPredicate;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.model.project.PVProject;
import com.selvovo.connector.planview.model.project.UpdateProjectRequest;
import com.selvovo.connector.planview.model.project.UpdateProjectResponse;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.soap.PlanviewQueries;

import java.text.MessageFormat;

@ConditionalOperation(PlanviewIsPplPredicate.class)
public class PlanviewUpdatePplArtifactOperation extends PlanviewAbstractUpdateArtifactOperation {

	@Override
	void updateBasicAttributes(ArtifactDelta delta) {
		if (isBasicAttributesChanged(delta)) {
			Artifact artifact = delta.toArtifact();

			// Building first means an invalid key or missing parent fails before any SOAP call.
			final UpdateProjectRequest request = buildUpdateProjectRequest(artifact);

			client
					.createCall("ProjectService.svc")
					.soapAction(
							"http://schemas.planview.com/PlanviewEnterprise/Services/ProjectService3/2012/08/IProjectService3/Update")
					.execute(UpdateProjectResponse.class, request);
		}
	}

	private UpdateProjectRequest buildUpdateProjectRequest(Artifact artifact) {
		final UpdateProjectRequest payload = new UpdateProjectRequest();

		// Despite the variable name, this is the PVProject sent as the payload's task.
		final PVProject task = new PVProject();
		String key = artifact.getAttributeChecked(PlanviewArtifactFields.KEY);
		// Same rule as the delete operation, but the message names the Primary Planning Level.
		checkValidKey(artifact.toHandle(), key);
		task.setKey(key);
		// The father key is the id taken from PPL_PARENT and is not run through key validation.
		task.setFatherKey(getParentKey(artifact));

		// Unlike the task update, a description missing from the schema is sent as null rather
		// than failing.
		task.setDescription(getAttributeIfHasField(artifact, PlanviewArtifactFields.DESCRIPTION));
		task.setNotes(getAttributeIfHasField(artifact, PlanviewArtifactFields.NOTES));

		task.setScheduleStartDate(PlanviewQueries.toXmlDateOrNull(getAttributeIfHasField(artifact,
				PlanviewArtifactFields.SCHEDULE_START)));
		task.setScheduleFinishDate(PlanviewQueries.toXmlDateOrNull(getAttributeIfHasField(artifact,
				PlanviewArtifactFields.SCHEDULE_FINISH)));
		task.setWorkId(getAttributeIfHasField(artifact, PlanviewArtifactFields.WORK_ID_PPL));
		payload.setTask(task);
		return payload;
	}

	private static void checkValidKey(ArtifactHandle handle, String key) {
		if (!PlanviewKeys.isValidKey(key)) {
			throw new ArtifactNotFoundException(MessageFormat.format(
					"Invalid key ''{0}'' for Primary Planning Level artifact handle ''{1}''", key, handle));
		}
	}

	private String getParentKey(Artifact artifact) {
		// getAttributeChecked makes an absent parent fail the update instead of clearing it; only
		// the value's id is returned.
		return artifact.getAttributeChecked(PlanviewFieldTemplates.PPL_PARENT).getId();
	}
}
