package com.selvovo.connector.ptc.integrity.crud;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Reads the definition of a type (type class, test role, visible and mandatory fields, state transitions,
 * locking policy) through the generic "viewtype" command.
 */
public class IntegrityTypeInfoRetriever {

	/**
	 * Types are named by their label, as the type options list them.
	 */
	@Nullable
	public IntegrityWorkItem getTypeInfo(SoapClient soapClient, ArtifactRepository repository, ValueWithLabel type) {
		// The label is used, not the id, because viewtype selects the type by its name.
		return getTypeInfo(soapClient, repository, type.getLabel());
	}

	/**
	 * Null when the server returns no item for the name.
	 */
	@Nullable
	public IntegrityWorkItem getTypeInfo(SoapClient soapClient, ArtifactRepository repository, String typeName) {
		IntegrityCommandRequest request = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository, "viewtype")
				.withSelection(typeName).create();
		List<IntegrityWorkItem> workItems = soapClient
				.doCall("/2009/Generic/", IntegrityWorkItemsResponse.class, request).getWorkItems();
		// An empty reply gives null rather than an error. When several items come back, only the
		// first is used.
		return workItems.isEmpty() ? null : workItems.get(0);
	}
}
