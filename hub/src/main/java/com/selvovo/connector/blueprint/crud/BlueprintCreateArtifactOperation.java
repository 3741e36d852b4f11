/*
 * Creates an artifact in Blueprint from a change set. It first rejects a parent link into another
 * project. It then posts the converted artifact to the project's artifact list, builds a handle
 * from the project and the returned id, and publishes the change. If publishing throws a
 * ConnectorException, the pending changes for that handle are discarded and the exception is
 * rethrown. The REST client and conversions are injected fields and must be set before
 * createArtifact runs.
 */
package com.selvovo.connector.blueprint.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.blueprint.BlueprintArtifactUrlBuilder;
import com.selvovo.connector.blueprint.model.BlueprintAddArtifactResponse;
import com.selvovo.connector.blueprint.model.BlueprintArtifact;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;
import com.selvovo.connector.blueprint.schema.BlueprintFieldTemplates;

import javax.inject.Inject;

public class BlueprintCreateArtifactOperation extends CreateArtifactOperation {

	/**
	 * A single discard operation is created with the instance and reused on every failed publish.
	 */
	private final BlueprintDiscardChangesOperation discardChangesOperation = new BlueprintDiscardChangesOperation();

	@Inject
	private BlueprintRestClient blueprintRestClient;

	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		Artifact artifact = input.toArtifact();
		ValueWithLabel project = artifact.getAttributeChecked(ArtifactFields.PROJECT);

		// The project check runs before any request, so a mismatch sends nothing to the server.
		verifyParentLinkIsInSameProject(project, artifact);

		RestClient restClient = blueprintRestClient.getRestClient();

		BlueprintAddArtifactResponse response = createArtifact(input, project, restClient);
		ArtifactHandle handle = createArtifactHandle(response, project);

		// Only publishing is guarded. A failing POST throws before a handle exists, so nothing is
		// discarded in that case.
		try {
			new BlueprintPublishChangesOperation(restClient).publish(handle);
			return handle;
		} catch (ConnectorException ce) {
			discardChangesOperation.discard(handle, restClient);
			throw ce;
		}

	}

	private void verifyParentLinkIsInSameProject(ValueWithLabel project, Artifact artifact) {
		Object parent = artifact.getAttribute(StandardFields.PARENT_ARTIFACT);
		// Anything other than a ContainerLink, including null, means there is no parent to check.
		if (!(parent instanceof ContainerLink)) {
			// not a parent link
			return;
		}
		ArtifactHandle handle = Preconditions.checkNotNull(((ContainerLink) parent).getTarget());
		ValueWithLabel parentProject = handle.getAttributeChecked(ArtifactFields.PROJECT);

		// Projects are compared by id only; the parent project's label just fills the {0} in the
		// message.
		if (!project.getId().equals(parentProject.getId())) {
			throw new ValidationException(ValidationStatus.builder().add(
					"Cannot create a link to an artifact in a different project ({0}).", parentProject.getLabel())
					.create());
		}
	}

	private BlueprintAddArtifactResponse createArtifact(ArtifactDelta delta, ValueWithLabel project, RestClient client) {

		String url = new BlueprintArtifactUrlBuilder().forProject(project).toArtifactListUrl();
		BlueprintArtifact blueprintArtifact = new BlueprintArtifactBuilder(delta, conversions).build();

		return client.doPost(url, BlueprintAddArtifactResponse.class, blueprintArtifact);
	}

	private ArtifactHandle createArtifactHandle(BlueprintAddArtifactResponse response, ValueWithLabel project) {
		ArtifactHandleBuilder builder = newHandleBuilder();
		builder.setAttribute(ArtifactFields.PROJECT, project);
		BlueprintArtifact responseArtifact = response.getArtifact();
		// If the response carries no artifact, the handle holds the project but no ID.
		if (responseArtifact != null) {
			builder.setAttribute(BlueprintFieldTemplates.ID, responseArtifact.getId());
		}

		return builder.create();
	}

}
