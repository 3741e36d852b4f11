/*
 * Deletes a requirement by sending a DeleteObjects request that holds the handle's class label and
 * its single PUID. A false result is turned into ArtifactNotFoundException.
 */
package com.selvovo.connector.serena.dimensionsrm.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.serena.dimensionsrm.model.StringList;
import com.selvovo.connector.serena.dimensionsrm.model.soap.DeleteObjectsRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.DeleteObjectsResponse;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import javax.inject.Inject;

public class SdrmDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private SoapClient client;
	@Inject
	private ArtifactRepository repository;

	@Override
	@Blocking
	protected void deleteArtifact(ArtifactHandle handle) {
		DeleteObjectsResponse response = new SdrmSoapOperation().execute(client, repository, handle,
				createRequest(handle), DeleteObjectsResponse.class);
		// A false result from the service reaches callers as a missing artifact, not as a silent
		// success.
		if (response.isResult() == false) {
			throw new ArtifactNotFoundException();
		}
	}

	public DeleteObjectsRequest createRequest(ArtifactHandle handle) {

		// The handle must carry both CLASS and ID, each read with getAttributeChecked; the class
		// is sent by its label, and the list holds exactly one PUID.
		String className = handle.getAttributeChecked(SdrmFields.CLASS).getLabel();
		StringList puids = new StringList();
		puids.getItems().add(handle.getAttributeChecked(SdrmFields.ID));

		return new DeleteObjectsRequest(className, puids);
	}
}
