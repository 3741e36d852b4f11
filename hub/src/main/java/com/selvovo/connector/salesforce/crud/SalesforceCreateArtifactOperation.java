/*
 * Creates a Salesforce record from an artifact delta. First the artifact's type is checked as
 * createable against repository state. Then the delta is converted to a model object with the
 * entity's conversions and POSTed to the sobjects endpoint for the type. The ID in the response,
 * together with the artifact's TYPE, forms the returned handle.
 */
package com.selvovo.connector.salesforce.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.salesforce.convert.SalesforceToModelConverter;
import com.selvovo.connector.salesforce.model.SalesforceApiResponse;
import com.selvovo.connector.salesforce.model.SalesforceObject;
import com.selvovo.connector.salesforce.rest.SalesforceResponseProcessorForLinkedObjects;
import com.selvovo.connector.salesforce.schema.SalesforceFieldTemplates;

import javax.inject.Inject;

public class SalesforceCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		Artifact artifact = delta.toArtifact();

		// Validation runs before conversion and the POST, so an unsupported type throws before any
		// request is sent.
		SalesforceArtifactOperationValidator.verifyArtifactSupportsCreate(stateProvider, artifact);

		SalesforceObject newObject = SalesforceToModelConverter.convert(
				conversions.forEntity(delta), delta);

		// The response's "id" attribute becomes the handle's ID, while the {#$type} placeholder is
		// filled in by the client from the artifact.
		String newId = client
				.with(new SalesforceResponseProcessorForLinkedObjects(artifact))
				.doPost("/sobjects/{#$type}", SalesforceApiResponse.class,
						newObject).getStringAttribute("id");

		return newHandleBuilder()
				.setAttribute(ArtifactFields.TYPE,
						artifact.getAttributeChecked(ArtifactFields.TYPE))
						.setAttribute(SalesforceFieldTemplates.ID, newId)
						.create();
	}
}
