/*
 * Fetches the variables defined directly on a catalog item, keyed by sys id, and pairs them with
 * the requested item's variable options. The pairing uses the superclass logic. The variable query
 * and the option lookup are independent, and the join keeps only options whose variable appears in
 * the map.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskCatalogVariable;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariable;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariableOption;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Deals with retrieving variables for catalog tasks
 *
 */
public class ServiceDeskCatalogVariableRetriever extends ServiceDeskCatalogVariablesRetriever {

	public ServiceDeskCatalogVariableRetriever(RestClient client) {
		super(client);
	}

	@Override
	public List<ServiceDeskCatalogVariable> retrieveVariables(ArtifactHandle handle, String catalogItemSysdId) {
		// A null catalog item sys id fails the checkNotNull with "Catalog item sysId expected"
		// before any query is sent.
		Map<String, ServiceDeskVariable> variables = getVariables(catalogItemSysdId);
		List<ServiceDeskVariableOption> variableOptions = getServiceDeskVariableOptions(handle);
		return getServiceDeskCatalogVariables(variables, variableOptions);
	}

	private Map<String, ServiceDeskVariable> getVariables(String catalogItemSysdId) {
		// Results are queried with "cat_item=<id>" and collected into a map keyed by sys id.
		// Collectors.toMap throws IllegalStateException if two returned variables share a sys id.
		return new ServiceDeskQueryOperation<>(client, MessageFormat.format("cat_item={0}",
				Preconditions.checkNotNull(catalogItemSysdId, "Catalog item sysId expected")),
				new ServiceDeskVariable()).doGet().stream()
				.collect(Collectors.toMap(v -> v.getSysId(), v -> v));
	}
}
