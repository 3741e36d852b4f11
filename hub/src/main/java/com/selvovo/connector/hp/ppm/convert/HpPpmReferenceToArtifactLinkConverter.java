/*
 * Turns a reference into an artifact link. It fetches the referenced request over REST to learn
 * its request type, then fills the injected handle builder with that type, the task id and a fixed
 * project value. The conversions write through the same builder that later creates the handle.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmReference;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRequest;
import com.selvovo.connector.hp.ppm.options.HpPpmProjectOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

class HpPpmReferenceToArtifactLinkConverter implements ToEntityValueConverter<HpPpmReference, ArtifactLink> {

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactHandleBuilder artifactHandleBuilder;

	@Inject
	private Conversions conversions;

	@Override
	public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, HpPpmReference value) {
		Long taskId = value.getTaskId();
		// The task id from the reference is used as a request id, so the path for task 7 is
		// "dm/requests/7".
		HpPpmRequest requestType = restClient.doGet("dm/requests/" + taskId, HpPpmRequest.class);
		// The conversion is bound to the injected builder, and each applyTo writes an attribute
		// into it. The create() call below must therefore come after these writes.
		ToEntityValueConversion forEntity = conversions.forEntity(artifactHandleBuilder);
		forEntity.convert(requestType.getRequestType()).applyTo(HpPpmFields.TYPE);
		forEntity.convert(taskId).applyTo(HpPpmFields.ID);
		// The project attribute always gets the fixed none option, whatever project the fetched
		// request belongs to.
		artifactHandleBuilder.setAttribute(HpPpmFields.PROJECT,
				HpPpmProjectOptionsOperation.NONE_OPTION_FOR_PROJECTLESS_TYPES);
		return ArtifactLink.create(artifactHandleBuilder.create());
	}

}
