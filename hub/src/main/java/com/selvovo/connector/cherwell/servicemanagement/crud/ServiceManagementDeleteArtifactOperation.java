/*
 * Deletes a business object through the REST delete endpoint, expecting a BusinessObjectHandle
 * response.
 */
package com.selvovo.connector.cherwell.servicemanagement.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectHandle;

import javax.inject.Inject;

public class ServiceManagementDeleteArtifactOperation extends
		DeleteArtifactOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		// The handle is not passed on: the {#type} and {#busObRecId} placeholders get no arguments
		// in this call, and the response is not read.
		client.doDelete(
				"/deletebusinessobject/busobid/{#type}/busobrecid/{#busObRecId}",
				BusinessObjectHandle.class);
	}
}
