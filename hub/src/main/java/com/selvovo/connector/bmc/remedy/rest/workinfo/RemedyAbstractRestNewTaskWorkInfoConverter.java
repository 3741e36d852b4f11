/*
 * Builds the request body for a new task work info. The task id is read from the entity, while the
 * task instance id comes from a REST request made through RemedyRestTaskEntryRetriever. The
 * submitter is resolved from the value's attachment creator field. Subclasses then add their own
 * fields, with access to both the conversion and the raw value. Every toModelValue call makes one
 * REST request.
 */
package com.selvovo.connector.bmc.remedy.rest.workinfo;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.bmc.remedy.crud.RemedyCommentAndAttachmentHelper;
import com.selvovo.connector.bmc.remedy.rest.crud.RemedyRestTaskEntryRetriever;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestNewTaskWorkInfo;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import javax.inject.Inject;

public abstract class RemedyAbstractRestNewTaskWorkInfoConverter<T extends Entity> {

	@Inject
	private RestClient client;
	@Inject
	private ArtifactService service;
	@Inject
	private Conversions conversions;

	protected RemedyAbstractRestNewTaskWorkInfoConverter() {
	}

	public RemedyAbstractRestNewTaskWorkInfoConverter(RestClient client, ArtifactService service,
			Conversions conversions) {
		this.client = client;
		this.service = service;
		this.conversions = conversions;
	}

	public RemedyRestNewTaskWorkInfo toModelValue(Entity entity, T value) {
		final RemedyRestNewTaskWorkInfo workInfo = new RemedyRestNewTaskWorkInfo();

		workInfo.setTaskId(entity.getAttributeChecked(RemedyArtifactFields.ID_TEMPLATE));
		// The instance id is fetched over REST on each call and is not read from the entity.
		workInfo.setTaskInstanceId(fetchTaskInstanceId());

		final ToModelValueConversion conversion = conversions.forEntity(value);
		// Reads AttachmentFields.CREATOR, where the standard converter reads
		// CommentFields.CREATOR.
		workInfo.setSubmitter(RemedyCommentAndAttachmentHelper.getWorkInfoSubmitter(conversion,
				AttachmentFields.CREATOR, service));

		setEntityTypeSpecificValues(workInfo, conversion, value);
		return workInfo;
	}

	private String fetchTaskInstanceId() {
		final RemedyRestEntry taskEntry = new RemedyRestTaskEntryRetriever(client).fetchEntry();
		// Uses the checked accessor for the InstanceId attribute of the fetched task entry.
		return taskEntry.getAttributeAsStringChecked("InstanceId");
	}

	/**
	 * Unlike the standard converter's hook, this one also receives the raw value.
	 */
	protected abstract void setEntityTypeSpecificValues(RemedyRestNewTaskWorkInfo workInfo,
			ToModelValueConversion conversion, T value);

}
