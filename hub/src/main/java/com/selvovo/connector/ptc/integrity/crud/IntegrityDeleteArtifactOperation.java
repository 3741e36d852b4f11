/*
 * Deletes a work item on the server. It first reads the item to find its type id, then fetches
 * that type's info. If the type's typeClass maps to the NODE role, a removecontent command
 * detaches the item from its document. After that, a deleteissue command with both no-confirm
 * flags is sent. If the type field, its value or the type info is missing, the item is treated as
 * not a node, and only the delete is sent.
 */
package com.selvovo.connector.ptc.integrity.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityRoleType;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private SoapClient soapClient;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private RepositoryStateProvider repositoryStateProvider;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		// The id is read here for the lookups and the delete; removeContentFromDocument reads it
		// again from the handle itself.
		Long artifactId = handle.getAttributeChecked(IntegrityFieldTemplates.ID_TEMPLATE);

		// Check the type & role type of item to be deleted.
		IntegrityWorkItem workItemTypeInfo = requestTypeInfo(artifactId);

		// Node content is removed from its document before the item is deleted, so the delete
		// comes last.
		if (isWorkItemANode(workItemTypeInfo)) {
			removeContentFromDocument(handle);
		}

		// This runs for every item, nodes included, after any content removal.
		deleteDocument(artifactId);
	}

	private boolean isWorkItemANode(@Nullable IntegrityWorkItem workItemTypeInfo) {
		if (workItemTypeInfo == null) {
			// Did not find type info's role.
			return false;
		}
		// The typeClass string is parsed into a role; a value that matches no role gives an empty
		// Optional and so false.
		String type = workItemTypeInfo.getStringValue("typeClass");
		Optional<IntegrityRoleType> roleType = IntegrityRoleType.fromString(type);
		return roleType.isPresent() && IntegrityRoleType.NODE.equals(roleType.get());
	}

	@Nullable
	private IntegrityWorkItem requestTypeInfo(Long artifactId) {
		// Find the type field for the work item
		IntegrityWorkItem workItem = new IntegrityWorkItemRetriever().requestWorkItem(soapClient, repository,
				artifactId);


		// A null type name means the type field or its nested value is absent, so no type-info
		// request is made.
		String typeName = getTypeNameFromWorkItem(workItem);
		if (typeName == null) {
			return null;
		}

		// Gather info for the type of workItem to be deleted.
		return new IntegrityTypeInfoRetriever().getTypeInfo(soapClient, repository, typeName);
	}

	@Nullable
	private String getTypeNameFromWorkItem(IntegrityWorkItem workItem) {
		// Get type value
		IntegrityTypeValue workItemType = workItem.getIntegrityTypeValueByName(IntegrityLocalizedFieldNames
				.type(repositoryStateProvider.get()));
		// The type field is looked up by the name that IntegrityLocalizedFieldNames resolves from
		// the current repository state, not by a fixed string.
		if (workItemType == null) {
			return null;
		}

		IntegrityWorkItem workItemTypeValue = workItemType.getWorkItem();
		if (workItemTypeValue == null) {
			return null;
		}

		// Grab the work item's type ID
		return workItemTypeValue.getId();
	}

	private void removeContentFromDocument(ArtifactHandle handle) {
		IntegrityCommandRequest cmd = IntegrityCommandBuilder
				.newIntegrityCommandBuilder(repository, "removecontent")
				.withSelection(String.valueOf(handle.getAttributeChecked(IntegrityFieldTemplates.ID_TEMPLATE)))
				.create();
		// The response is parsed as IntegrityWorkItemsResponse, but its contents are not used.
		soapClient.doCall("/2009/Generic/", IntegrityWorkItemsResponse.class, cmd);
	}

	private void deleteDocument(Long artifactId) {
		// Delete work item.
		IntegrityCommandRequest cmd = IntegrityCommandBuilder
				.newIntegrityCommandBuilder(repository, "deleteissue")
				.withFlag("noconfirm")
				.withFlag("noconfirmRQ")
				.withSelection(String.valueOf(artifactId)).create();
		// Both no-confirm flags are set so the command runs without prompts; the response is
		// likewise not read.
		soapClient.doCall("/2009/Generic/", IntegrityWorkItemsResponse.class, cmd);
	}
}
