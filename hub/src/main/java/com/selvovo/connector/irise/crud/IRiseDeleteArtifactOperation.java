/*
 * Deletes an iRise artifact by reading project, type and key from the handle and calling the
 * client delete method that matches the type.
 */
package com.selvovo.connector.irise.crud;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.DeleteArtifactOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.irise.IRiseClient;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;

import java.text.MessageFormat;

import javax.inject.Inject;

public class IRiseDeleteArtifactOperation extends DeleteArtifactOperation {

	@Inject
	private RestClient client;

	@Override
	protected void deleteArtifact(ArtifactHandle handle) {
		ValueWithLabel project = handle.getAttributeChecked(IRiseArtifactHandleSchema.PROJECT);
		ValueWithLabel type = handle.getAttributeChecked(IRiseArtifactHandleSchema.TYPE);
		String key = handle.getAttributeChecked(IRiseArtifactHandleSchema.KEY);

		// Only the requirement and chapter types are handled, compared with equals against the
		// constants of IRiseListTypeOptionsOperation; any other type throws a ConnectorException
		// naming the type label, such as "Can not delete artifact of type Folder" for a type
		// labelled Folder.
		if (type.equals(IRiseListTypeOptionsOperation.REQUIREMENT)) {
			new IRiseClient(client).deleteRequirement(project, key);
		} else if (type.equals(IRiseListTypeOptionsOperation.CHAPTER)) {
			new IRiseClient(client).deleteChapter(project, key);
		} else {
			throw new ConnectorException(MessageFormat.format("Can not delete artifact of type {0}", type.getLabel()));
		}
	}

}
