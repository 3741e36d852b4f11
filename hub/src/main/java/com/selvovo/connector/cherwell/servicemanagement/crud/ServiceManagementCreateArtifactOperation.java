/*
 * Creates a business object from an artifact delta and returns a handle for it. The delta is
 * converted to the model with ServiceManagementToModelConverter and posted to /savebusinessobject.
 * The record id from the response is then paired with the delta's type to build a new artifact
 * handle.
 */
package com.selvovo.connector.cherwell.servicemanagement.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.cherwell.servicemanagement.convert.ServiceManagementToModelConverter;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectHandle;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;

import javax.inject.Inject;

public class ServiceManagementCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		// The update operation posts to this same save endpoint; of the response, only the record
		// id is read afterwards.
		BusinessObjectHandle busObjHandle = client
				.doPost(
						"/savebusinessobject",
						BusinessObjectHandle.class,
						convertBusinessObject(delta));
		return toArtifactHandle(delta, busObjHandle);
	}

	private BusinessObject convertBusinessObject(ArtifactDelta delta) {
		return new ServiceManagementToModelConverter(conversions, delta)
				.convert();
	}

	private ArtifactHandle toArtifactHandle(
			ArtifactDelta delta,
			BusinessObjectHandle busObjHandle) {
		// The handle keeps exactly two attributes, the type from the delta and the record id from
		// the save response, and these are the two values the retrieve operation reads back to
		// find the object.
		return newHandleBuilder()
				.setAttribute(
						ArtifactFields.TYPE,
						delta.toArtifact().getAttributeChecked(
								ArtifactFields.TYPE))
				.setAttribute(
						ServiceManagementFieldTemplates.RECORD_ID,
						busObjHandle.getRecordIdChecked())
				.create();
	}
}
