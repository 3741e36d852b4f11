/*
 * Writes an artifact delta back to Remedy in three ordered steps. The converted field values are
 * sent by PUT to the form for the artifact's type, assignee fields are then handled by
 * RemedyRestAssigneeFieldUpdater, and finally new comments are posted as work info entries. The
 * type and request id are read from the updated artifact and select the form and entry for every
 * step.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import static com.selvovo.artifacts.schema.ArtifactFields.COMMENTS;
import static com.selvovo.artifacts.schema.ArtifactFields.TYPE;
import static com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields.REQUEST_ID_TEMPLATE;
import static com.selvovo.connector.bmc.remedy.type.RemedyArtifactType.isTask;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.rest.comment.RemedyRestCommentCreationHandler;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyArtifactDeltaToModelConverter;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestNewStandardWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestNewTaskWorkInfo;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;

import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestUpdateArtifactOperation extends UpdateArtifactOperation
{

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactService service;

	@Inject
	private Conversions conversion;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException
	{
		// Both values are read from the artifact after the delta is applied.
		ValueWithLabel type = artifactDelta.toArtifact().getAttributeChecked(TYPE);
		String id = artifactDelta.toArtifact().getAttributeChecked(REQUEST_ID_TEMPLATE);

		// The steps run in this order, so an exception from the main update skips the assignee and
		// comment steps.
		performUpdate(type, id, convert(artifactDelta));
		new RemedyRestAssigneeFieldUpdater(restClient, service, conversion).updateFields(type, id, artifactDelta);
		updateComments(artifactDelta, type);
	}

	private void performUpdate(ValueWithLabel type, String id, RemedyRestEntry model)
	{
		// Skip the request when the model carries no values to change.
		if (model.getValues() != null)
		{
			restClient
					.createPut("/{form}/{id}", RemedyFormNames.getFormNameForType(type), id)
					.execute(RemedyRestResponse.class, model);
		}
	}

	private RemedyRestEntry convert(ArtifactDelta delta)
	{
		// The conversion is bound to the delta itself, so values come from the changed artifact.
		return new RemedyArtifactDeltaToModelConverter(conversion.forEntity(delta), delta, service).toModel();
	}

	private void updateComments(ArtifactDelta delta, ValueWithLabel type)
	{
		// Only comments that the delta reports as new are posted, and an empty list sends nothing.
		List<Comment> newComments = delta.getCommentsDelta().getNewComments();
		if (!newComments.isEmpty())
		{
			// Comments are converted through the COMMENTS field into the work info model that
			// suits the artifact's type.
			List<? extends RemedyRestEntry> workInfos =
					conversion.forEntity(delta).convert(COMMENTS, newComments)
							.toListOf(getWorkInfoClass(type));

			Artifact artifact = delta.toArtifact();

			new RemedyRestCommentCreationHandler(restClient, artifact).postNewComments(workInfos);
		}
	}

	private Class<? extends RemedyRestEntry> getWorkInfoClass(ValueWithLabel type)
	{
		// Task artifacts use the task work info model, and every other type uses the standard one.
		return isTask(type) ? RemedyRestNewTaskWorkInfo.class : RemedyRestNewStandardWorkInfo.class;
	}

}
