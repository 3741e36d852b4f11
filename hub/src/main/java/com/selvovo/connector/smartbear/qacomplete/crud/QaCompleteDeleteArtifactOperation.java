/*
 * Deletes a QaComplete artifact. It reads the project, type and id from the handle, builds the
 * artifact URL from them and sends an HTTP DELETE whose response body is ignored.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldTemplates;

import javax.inject.Inject;

public class QaCompleteDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient restClient;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {

		String project = handle.getAttributeChecked(ArtifactFields.PROJECT).getId();
		String type = handle.getAttributeChecked(ArtifactFields.TYPE).getId();
		// The handle must carry the project, type and id attributes that the create operation
		// sets, where the id is the numeric value the server assigned.
		Long id = (handle.getAttributeChecked(QaCompleteFieldTemplates.ID));

		String url = new QaCompleteUrl().forArtifact(project, type, id);
		restClient.createDelete(url).execute(Void.class);

	}

}
