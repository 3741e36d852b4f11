/*
 * Fetches field metadata by sending a "fields" command with schema fields and one selection per
 * field ID over SOAP. It returns the response's work items. The single-ID form wraps the list form
 * and requires exactly one result.
 */
package com.selvovo.connector.ptc.integrity.search;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import java.text.MessageFormat;
import java.util.List;

public class IntegrityFieldMetadataRetriever {

	public IntegrityWorkItem fetchFieldMetadata(SoapClient client, ArtifactRepository repository, String fieldId) {
		List<IntegrityWorkItem> fieldMetadata = fetchFieldMetadata(client, repository, Lists.newArrayList(fieldId));
		// Zero or several items cause a ConnectorException that reports the count. An ID that
		// matches nothing gives "Expected exactly one work item but got 0".
		if (fieldMetadata.size() == 1) {
			return fieldMetadata.get(0);
		} else {
			throw new ConnectorException(MessageFormat.format("Expected exactly one work item but got {0}",
					fieldMetadata.size()));
		}
	}

	public List<IntegrityWorkItem> fetchFieldMetadata(SoapClient client, ArtifactRepository repository,
			List<String> fieldIds) {
		IntegrityCommandBuilder requestBuilder = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository,
				"fields").withSchemaFields();

		// Selections are added in list order. An empty list adds none, and the command is still
		// sent.
		fieldIds.stream().forEach(requestBuilder::withSelection);

		IntegrityWorkItemsResponse wiResponse = client.doCall("/2009/Generic/",
				IntegrityWorkItemsResponse.class, requestBuilder.create());
		return wiResponse.getWorkItems();
	}
}
