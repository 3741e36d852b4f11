/*
 * Creates a QaComplete artifact from a delta. It reads project and type from the delta, builds the
 * update payload with QaCompleteArtifactBuilder and POSTs it to the URL for that project and type.
 * It then returns a handle carrying project, type and the id the server assigned, and the delete
 * operation reads those same three handle attributes back to locate the artifact.
 */
package com.selvovo.connector.smartbear.qacomplete.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteUrl;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteArtifact;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteRetrieveArtifact;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldTemplates;

import javax.inject.Inject;

public class QaCompleteCreateArtifactOperation extends CreateArtifactOperation {
	@Inject
	private RestClient restClient;

	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {

		Artifact artifact = delta.toArtifact();
		ValueWithLabel project = artifact.getAttributeChecked(ArtifactFields.PROJECT);
		ValueWithLabel type = artifact.getAttributeChecked(ArtifactFields.TYPE);
		QaCompleteArtifact updateArtifact = new QaCompleteArtifactBuilder().build(conversions, delta);
		String postUrl = new QaCompleteUrl().forType(project.getId(), type.getId());
		// The response body is read as a retrieved artifact only to obtain the new id; its other
		// fields are not used here.
		QaCompleteRetrieveArtifact result = restClient.doPost(postUrl, QaCompleteRetrieveArtifact.class, updateArtifact);
		return buildArtifactHandle(project, type, result.getId());
	}

	private ArtifactHandle buildArtifactHandle(ValueWithLabel project, ValueWithLabel type, Long id) {
		// newHandleBuilder comes from CreateArtifactOperation, and the handle stores the full
		// project and type values with their labels, not just their ids.
		ArtifactHandleBuilder handleBuilder = newHandleBuilder();
		handleBuilder.setAttribute(ArtifactFields.PROJECT, project);
		handleBuilder.setAttribute(ArtifactFields.TYPE, type);
		handleBuilder.setAttribute(QaCompleteFieldTemplates.ID, id);
		return handleBuilder.create();
	}
}
