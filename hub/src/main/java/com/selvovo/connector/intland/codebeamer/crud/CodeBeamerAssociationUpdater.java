/*
 * Applies link changes to codeBeamer associations for two kinds of link: artifact links to other
 * items and web links to external URLs. New values are converted through the given field and
 * conversion into request objects, and each one is POSTed to /association. Removed values are
 * deleted using the association URI stored in each link's ID attribute. Within each entry method,
 * all additions run before any deletion, and every request is sent on its own, one after another.
 */
package com.selvovo.connector.intland.codebeamer.crud;

import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.WebLinksDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactLinkFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerAssociation;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerExternalAssociationRequest;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerInternalAssociationRequest;

import java.util.List;

/**
 * Support class for codebeamer associations
 */
public class CodeBeamerAssociationUpdater {

	/**
	 * If any request throws, the steps after it, including all of the deletes, are not run.
	 */
	void addAndDeleteInternalAssociations(RestClient restClient, ArtifactLinksDelta linksDelta,
			Field<List<ArtifactLink>> field, ToModelValueConversion conversion) {
		addInternalAssociations(restClient, linksDelta, field, conversion);
		deleteInternalAssociations(restClient, linksDelta);
	}

	public void addAndDeleteExternalAssociations(RestClient restClient, WebLinksDelta webLinksDelta,
			Field<List<WebLink>> field, ToModelValueConversion conversion) {
		addExternalAssociations(restClient, webLinksDelta, field, conversion);
		deleteExternalAssociations(restClient, webLinksDelta);
	}

	private void deleteExternalAssociations(RestClient restClient, WebLinksDelta webLinksDelta) {
		webLinksDelta.getRemovedValues().forEach(link -> deleteExternalAssociation(restClient, link));
	}

	private void deleteExternalAssociation(RestClient restClient, WebLink webLink) {
		// The ID attribute holds the association URI, which is used directly as the DELETE path.
		String associationUri = webLink.getAttributeChecked(WebLinkFields.ID);
		restClient.createDelete(associationUri).execute(Void.class);
	}

	private void addExternalAssociations(RestClient restClient, WebLinksDelta webLinksDelta,
			Field<List<WebLink>> field, ToModelValueConversion conversion) {
		// The whole list of new web links is converted in one call, and the resulting requests are
		// then posted one by one.
		conversion.convert(field, webLinksDelta.getNewValues()).toListOf(CodeBeamerExternalAssociationRequest.class)
				.forEach(request -> postNewExternalAssociation(restClient, request));
	}

	private void postNewExternalAssociation(RestClient restClient, CodeBeamerExternalAssociationRequest association) {
		// The server's reply is read as a CodeBeamerAssociation and then discarded.
		restClient.createPost("/association").execute(CodeBeamerAssociation.class, association);
	}

	private void addInternalAssociations(RestClient restClient, ArtifactLinksDelta artifactLinksDelta,
			Field<List<ArtifactLink>> field, ToModelValueConversion conversion) {
		conversion
				.convert(field, artifactLinksDelta.getNewValues())
				.toListOf(CodeBeamerInternalAssociationRequest.class)
				.forEach(request -> postNewInternalAssociation(restClient, request));
	}

	private void postNewInternalAssociation(RestClient restClient, CodeBeamerInternalAssociationRequest association) {
		restClient.createPost("/association").execute(CodeBeamerAssociation.class, association);
	}

	private void deleteInternalAssociations(RestClient restClient, ArtifactLinksDelta artifactLinksDelta) {
		// Each removed link is deleted by its own ID attribute. Nothing here checks that the link
		// was actually present on the server.
		artifactLinksDelta.getRemovedValues().forEach(link -> deleteInternalAssociation(restClient, link));
	}

	private void deleteInternalAssociation(RestClient restClient, ArtifactLink artifactLink) {
		String associationUri = artifactLink.getAttributeChecked(ArtifactLinkFields.ID);
		restClient.createDelete(associationUri).execute(Void.class);
	}
}
