/*
 * Deletes a Tosca artifact and the file association objects of its attachments through one gateway
 * bound to the artifact's workspace. The associations are listed and removed first, and only then
 * is the artifact object itself deleted.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.tricentis.tosca.ToscaUrls;
import com.selvovo.connector.tricentis.tosca.crud.gateway.ToscaGateway;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import java.util.Arrays;

import javax.inject.Inject;

public class ToscaDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient client;

	@Override
	@Blocking	
	protected void deleteArtifact(ArtifactHandle handle) {				
		String workspace = handle.getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();
		ToscaGateway gateway = ToscaGateway.create(client, workspace);
		String id = handle.getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID);
			
		// A not-found error while listing or removing the associations is ignored, so the artifact
		// itself is still deleted. Any other exception propagates before the artifact is touched.
		try {
			deleteAttachments(gateway, workspace, id);	
		} catch (ArtifactNotFoundException e) {
			// do nothing
		}
		
		gateway.deleteObject(id);	
	}

	/*
	 * Deletes the file association objects of the artifact's attachments.
	 */
	private void deleteAttachments(ToscaGateway gateway, String workspace, String artifactId) {
		// One GET lists the association objects, then each one is deleted by its own unique id,
		// one request per association. An empty list deletes nothing.
		ToscaObject[] fileAssociations = client.doGet(ToscaUrls.attachmentsMetadataUrl(workspace, artifactId), ToscaObject[].class);
		Arrays.stream(fileAssociations).forEach(a -> gateway.deleteObject(a.getUniqueId()));
	}

}
