/*
 * Creates a new Tosca object from an ArtifactDelta and returns a handle that holds the workspace
 * and the new object's unique id. createArtifact first checks the requested type against the
 * supported types and reads the workspace. It then works out the parent id and picks a gateway
 * call by type. Execution entries need the linked test case's id, test case logs need the linked
 * execution entry together with status and description, and execution list folders without a
 * container are created at the execution root. Every other type goes through the generic
 * createObject. getParentUniqueId chooses the parent from a root folder lookup, from changed link
 * fields checked in a fixed order, or from the container.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.ToscaUtils;
import com.selvovo.connector.tricentis.tosca.convert.fields.ToscaFieldBuilders;
import com.selvovo.connector.tricentis.tosca.crud.gateway.ToscaGateway;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.options.ToscaTypeRetriever;
import com.selvovo.connector.tricentis.tosca.rest.ToscaQueryBuilder;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

import java.text.MessageFormat;

import javax.inject.Inject;

public class ToscaCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient client;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		ToscaTypeEnum type = checkType(input);

		Artifact artifact = input.toArtifact();
		ValueWithLabel workspace = artifact.getAttributeChecked(ToscaFieldTemplates.WORKSPACE);
		String workspaceId = workspace.getId();

		ToscaGateway gateway = ToscaGateway.create(client, workspaceId);

		// The parent id is resolved before the type branch, so every type pays for the parent
		// lookup, including the root-folder case at the execution-list-folder branch.
		String parentId = getParentUniqueId(artifact, input, workspaceId, type);
		String id;
		if (type == ToscaTypeEnum.EXECUTION_ENTRY) {
			String linkedTestCaseId = artifact
					.<ArtifactLink> getAttributeChecked(ToscaFieldBuilders.createTestCaseLink(true).create())
					.getTarget()
					.getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID);
			id = gateway.createExecutionEntry(parentId, linkedTestCaseId);
		} else if(type == ToscaTypeEnum.EXECUTION_TEST_CASE_LOG) {
			ValueWithLabel status = artifact.getAttributeChecked(ArtifactFields.STATUS);
			String description = artifact.getAttribute(ArtifactFields.DESCRIPTION);
			String linkId = artifact
					.<ArtifactLink> getAttributeChecked(ToscaFieldBuilders.createExecutionEntryLink(true).create())
					.getTarget().getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID);			
			// A missing description is sent as an empty string, while a missing status fails in
			// getAttributeChecked.
			id = gateway.createTestCaseLog(parentId, linkId, description == null ? "" : description, status);
		} else if (type == ToscaTypeEnum.EXECUTION_LIST_FOLDER && artifact.isAttributeEmpty(ToscaFieldTemplates.CONTAINER)) {
			id = gateway.createExecutionListsFolderAtExecutionRoot(parentId);
		} else {
			id = gateway.createObject(parentId, type);
		}

		return createNewHandle(id, workspace);
	}

	private ToscaTypeEnum checkType(ArtifactDelta input) {
		ToscaTypeEnum toscaType = ToscaTypeEnum.from(input.toArtifact().<ValueWithLabel> getAttributeChecked(
				ToscaFields.TYPE).getId());
		// Unsupported types are rejected with UnsupportedOperationException before any REST call
		// is made, and the message names the type.
		if (unsupportedType(toscaType)) {
			throw new UnsupportedOperationException(MessageFormat.format(
					"Creating artifacts of type ''{0}'' is not supported.", toscaType));
		}
		return toscaType;
	}

	private boolean unsupportedType(ToscaTypeEnum toscaType) {
		return !ToscaTypeRetriever.SUPPORTED_TYPES.contains(toscaType);
	}

	private String getParentUniqueId(Artifact artifact, ArtifactDelta artifactDelta, String workspaceId,
			ToscaTypeEnum type) {
		// Root folder types without a container return early, so the changed-field checks below
		// are not consulted for them.
		if (isTypeParentRootFolder(type) && artifact.isAttributeEmpty(ToscaFieldTemplates.CONTAINER)) {
			return getFolderRootParentUniqueId(type, workspaceId);
		}

		// Only the first matching changed field counts, in this order: super requirement,
		// execution list container, requirement set container, execution entry link. If the super
		// requirement changed to null, the branch returns nothing and control falls through to the
		// container at the end.
		if (artifactDelta.getChangedFields().contains(ToscaFields.SUPER_REQUIREMENT)) {
			ArtifactLink superRequirementLink = artifact.getAttribute(ToscaFields.SUPER_REQUIREMENT);
			if (superRequirementLink != null) {
				// The link target is loaded to confirm that it exists, and a missing target
				// becomes a LinkedArtifactNotFoundException. Its unique id is then used as the
				// parent.
				ToscaObject superRequirementObject = retrieveObjectChecked(superRequirementLink.getTarget(), workspaceId);
				return superRequirementObject.getUniqueId();
			}
		} else if (artifactDelta.getChangedFields().contains(ToscaFieldBuilders.createExecutionListContainerLink(true).create())) {
			ContainerLink executionListContainerLink = artifact
					.getAttributeChecked(ToscaFieldBuilders.createExecutionListContainerLink(true).create());
			return ToscaUtils.getContainerLinkTargetHandleOrIdValue(executionListContainerLink);
		} else if (artifactDelta.getChangedFields().contains(ToscaFieldBuilders.createRequirementSetContainerLink(true).create())) {
			ContainerLink requirementSetContainerLink = artifact
					.getAttributeChecked(ToscaFieldBuilders.createRequirementSetContainerLink(true).create());
			return ToscaUtils.getContainerLinkTargetHandleOrIdValue(requirementSetContainerLink);
		} else if (artifactDelta.getChangedFields().contains(ToscaFieldBuilders.createExecutionEntryLink(true).create())) {
			ArtifactHandle executionEntry = artifact.<ArtifactLink> getAttributeChecked(
					ToscaFieldBuilders.createExecutionEntryLink(true).create()).getTarget();

			// The workspace comes from the execution entry's handle and not from the new artifact.
			// The parent is the execution list that owns the linked entry.
			ToscaObject[] result = client
					.createGet("/{workspace}/object/{id}/association/ExecutionList",
							executionEntry.getAttributeChecked(ToscaArtifactHandleSchema.WORKSPACE),
							executionEntry.getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID))
					.execute(ToscaObject[].class).getPayload();

			// The first returned execution list is taken as the parent, and an empty response
			// throws ArrayIndexOutOfBoundsException.
			ToscaObject executionList = result[0];
			return executionList.getUniqueId();
		}

		ContainerLink container = artifact.<ContainerLink> getAttributeChecked(ToscaFieldTemplates.CONTAINER);
		return ToscaUtils.getContainerLinkTargetHandleOrIdValue(container);
	}

	private boolean isTypeParentRootFolder(ToscaTypeEnum type) {
		return type == ToscaTypeEnum.EXECUTION_LIST_FOLDER || type == ToscaTypeEnum.TEST_CASE_FOLDER
				|| type == ToscaTypeEnum.REQUIREMENT_SET;
	}

	private String getFolderRootParentUniqueId(ToscaTypeEnum type, String workspaceId) {
		ToscaObjectListRetriever retrieveOperation = new ToscaObjectListRetriever(client, workspaceId);
		ToscaQueryBuilder queryBuilder = new ToscaQueryBuilder();
		String contentType = getRelevantContentType(type);
		// The first root folder found for the content type is used as the parent.
		return retrieveOperation.searchProject(queryBuilder.rootFolderByContentType(contentType)).get(0).getUniqueId();
	}

	/**
	 * Returns string representation of the relevant ContentTypeEnum of a tosca
	 * folder type for retrieving the project root folder.
	 */
	private String getRelevantContentType(ToscaTypeEnum type) {
		// TEST_CASE_FOLDER reaches the final else branch, and so would any other type. The only
		// caller passes one of the three root folder types checked by isTypeParentRootFolder.
		if (type == ToscaTypeEnum.EXECUTION_LIST_FOLDER) {
			return "Execution";
		} else if (type == ToscaTypeEnum.REQUIREMENT_SET) {
			return "Requirement";
		} else {
			return "TestCase";
		}
	}

	/**
	 * Retrieves the ToscaObject that is referenced by the given
	 * artifactHandle. Throws a {@link LinkedArtifactNotFoundException} if no Tosca Object is found.
	 */
	private ToscaObject retrieveObjectChecked(ArtifactHandle artifactHandle, String workspaceId) {
		try {
			// A fresh retrieve operation is bound to the new artifact's workspace for each lookup.
			return new ToscaRetrieveToscaObjectOperation(client, workspaceId)
					.retrieveObject(artifactHandle.<String> getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID));
		} catch (ArtifactNotFoundException e) {
			throw new LinkedArtifactNotFoundException(artifactHandle, "Target not found", e);
		}
	}

	private ArtifactHandle createNewHandle(String uniqueId, ValueWithLabel workspace) {
		ArtifactHandleBuilder builder = newHandleBuilder();
		// The workspace is stored as the full ValueWithLabel read from the artifact, alongside the
		// id returned by the gateway.
		builder.setAttribute(ToscaArtifactHandleSchema.WORKSPACE, workspace);
		builder.setAttribute(ToscaArtifactHandleSchema.UNIQUE_ID, uniqueId);
		return builder.create();
	}
}
