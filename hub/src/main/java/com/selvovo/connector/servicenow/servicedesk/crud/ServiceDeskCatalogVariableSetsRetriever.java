/*
 * Fetches variables that reach a catalog item through variable sets. It first queries the set
 * ownership records for the item, keeps those of type one_to_one that name a set, and collects
 * those set ids. It then queries the variables of those sets in OR queries of at most BATCH_COUNT
 * ids each. The resulting map, keyed by variable sys id, is joined with the requested item's
 * options by the superclass.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskCatalogVariable;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariable;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariableOption;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariableSetOwnership;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariableSets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Deals with retrieving variable sets, which store variables
 * for catalog tasks.
 * 
 *
 */

public class ServiceDeskCatalogVariableSetsRetriever extends ServiceDeskCatalogVariablesRetriever {

	public ServiceDeskCatalogVariableSetsRetriever(RestClient client) {
		super(client);
	}

	@Override
	public List<ServiceDeskCatalogVariable> retrieveVariables(ArtifactHandle handle, String catalogItemSysdId) {
		Map<String, ServiceDeskVariable> variableSetVariables = getVariableSetVariablesOptions(catalogItemSysdId);
		List<ServiceDeskVariableOption> variableOptions = getServiceDeskVariableOptions(handle);
		return getServiceDeskCatalogVariables(variableSetVariables, variableOptions);
	}

	private Map<String, ServiceDeskVariable> getVariableSetVariablesOptions(String catalogItemSysdId) {
		// The id is checked here rather than in the query builder, so a null fails before the
		// ownership query is built.
		Preconditions.checkNotNull(catalogItemSysdId, "Catalog item sysId expected");
		List<String> variableSetsIds = getVariableSetsIds(catalogItemSysdId);
		return getVariablesForVariableSetIds(variableSetsIds);
	}

	@VisibleForTesting
	Map<String, ServiceDeskVariable> getVariablesForVariableSetIds(List<String> variableSetsIds) {
		List<ServiceDeskVariable> options = new ArrayList<>();
		// All batches append into the one shared options list. For example, 120 set ids produce
		// three queries of 50, 50 and 20 ids, and an empty id list sends no query and returns an
		// empty map.
		Lists.partition(variableSetsIds, BATCH_COUNT).stream()
				.forEach(partition -> getVariableSetOptionsForSublist(partition, options));
		// Variables are keyed by their own sys id. The same variable returned twice, e.g. from two
		// batches, makes toMap throw IllegalStateException.
		return options.stream().collect(Collectors.toMap(option -> option.getSysId(), option -> option));
	}

	private List<String> getVariableSetsIds(String catalogItemSysdId) {
		// Ownership records are matched with "sc_cat_item=<id>". Records without a variable set
		// reference are dropped rather than failing the checkNotNull that follows.
		return new ServiceDeskQueryOperation<>(client, MessageFormat.format("sc_cat_item={0}", catalogItemSysdId),
				new ServiceDeskVariableSets()).doGet().stream()
				.filter(variable -> isSupportedType(variable))
				.filter(variable -> variable.getVariableOption() != null)
				.map(variable -> Preconditions.checkNotNull(variable.getVariableOption()))
				.collect(Collectors.toList());
	}

	private boolean isSupportedType(ServiceDeskVariableSetOwnership variable) {
		// The null test runs first, so a record with no type is filtered out and the checkNotNull
		// cannot throw. Only the exact string one_to_one passes.
		return variable.getType() != null && Preconditions.checkNotNull(variable.getType()).equals("one_to_one");
	}

	private void getVariableSetOptionsForSublist(List<String> variableSetIds,
			List<ServiceDeskVariable> options) {
		// Builds a single OR query such as "variable_set=a^ORvariable_set=b". doGet(options)
		// appends its results to the caller's list instead of returning a new one.
		new ServiceDeskQueryOperation<>(client, "variable_set=" + Joiner.on("^ORvariable_set=").join(variableSetIds),
				new ServiceDeskVariable()).doGet(options);
	}
	
}
