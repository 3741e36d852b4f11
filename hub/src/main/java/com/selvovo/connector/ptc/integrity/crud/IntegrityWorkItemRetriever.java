package com.selvovo.connector.ptc.integrity.crud;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import java.text.MessageFormat;
import java.util.List;

/**
 * Reads one work item with all its fields through the generic "viewissue" command.
 */
public class IntegrityWorkItemRetriever {

	public IntegrityWorkItem requestWorkItem(SoapClient soapClient, ArtifactRepository repository, Long id) {
		IntegrityCommandRequest request = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository, "viewissue")
				.withSelection(String.valueOf(id)).create();
		List<IntegrityWorkItem> workItems = soapClient
				.doCall("/2009/Generic/", IntegrityWorkItemsResponse.class, request).getWorkItems();
		// The selection names a single item, so only the first one is read.
		if (workItems.isEmpty()) {
			// The pattern prints the id without digit grouping, so 12345 is shown as "12345", not
			// "12,345".
			throw new ArtifactNotFoundException(MessageFormat.format("Could not find artifact {0,number,#}", id));
		}
		return workItems.get(0);
	}
}
