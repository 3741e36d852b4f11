/*
 * Shared base for catalog-variable retrievers. Subclasses supply a map of variable definitions
 * keyed by sys id, and this class loads the requested item's variable options and joins the two.
 * Options are found by querying ownership records whose request_item is the handle's sys id, then
 * fetching the referenced option records by sys id in OR queries of at most BATCH_COUNT ids. The
 * join output follows the order of the options, not of the map.
 */
package com.selvovo.connector.servicenow.servicedesk.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskCatalogVariable;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariable;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariableOption;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskVariableOwnership;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Abstract superclass for retrievers of catalog variables.  Concrete implementations are:
 * ServiceDeskCatalogVariableSetsRetriever and ServiceDeskCatalogVariableRetriever.
 *
 */
abstract class ServiceDeskCatalogVariablesRetriever {

	/**
	 * Caps the ids joined into one OR query, and the variable-set subclass applies the same cap.
	 */
	public static final int BATCH_COUNT = 50;
	public RestClient client;

	public ServiceDeskCatalogVariablesRetriever(RestClient client) {
		this.client = client;
	}

	public abstract List<ServiceDeskCatalogVariable> retrieveVariables(ArtifactHandle handle, String catalogItemSysdId);

	protected List<ServiceDeskCatalogVariable> getServiceDeskCatalogVariables(Map<String, ServiceDeskVariable> variables,
			List<ServiceDeskVariableOption> variableOptions) {
		List<ServiceDeskCatalogVariable> catalogVariables = new ArrayList<ServiceDeskCatalogVariable>();
		for (ServiceDeskVariableOption variableOption : variableOptions) {
			// Each option is matched to a definition through its variable id. Null options and
			// options whose variable is absent from the map are skipped silently.
			ServiceDeskVariable variable = variableOption == null ? null : variables.get(variableOption.getVariable());
			if (variable == null || variableOption == null) {
				continue;
			}

			String sysId = variableOption.getSysId();
			// Unlike an unmatched option, a matched option with no sys id aborts the whole
			// retrieval with ConnectorException.
			if (sysId == null) {
				throw new ConnectorException("Unable to retrieve catalog variables based on null system id");
			}

			// A null value selects the two-argument constructor, so the catalog variable is built
			// without a value rather than with a null one.
			String value = variableOption.getValue();
			if (value != null) {
				catalogVariables.add(new ServiceDeskCatalogVariable(variable, sysId, value));
			} else {
				catalogVariables.add(new ServiceDeskCatalogVariable(variable, sysId));
			}
		}
		return catalogVariables;
	}

	protected List<ServiceDeskVariableOption> getServiceDeskVariableOptions(ArtifactHandle handle) {
		String requestItemSysId = handle.getAttributeChecked(ServiceDeskFields.SYS_ID);
		List<ServiceDeskVariableOwnership> variableOwnerships = getRequestedItemVariableOwnerships(requestItemSysId);
		return getVariableOptions(variableOwnerships);
	}

	private List<ServiceDeskVariableOwnership> getRequestedItemVariableOwnerships(String requestedItemSysId) {
		return new ServiceDeskQueryOperation<>(client, "request_item=" + requestedItemSysId,
				new ServiceDeskVariableOwnership()).doGet();
	}

	private List<ServiceDeskVariableOption> getVariableOptions(List<ServiceDeskVariableOwnership> ownerships) {
		// Ownerships that reference no option are dropped, so they never reach the sys id query.
		List<String> optionSysIds = ownerships.stream()
				.map(o -> o.getVariableOption()).filter(Objects::nonNull).collect(Collectors.toList());
		return getVariableOptionsForSysIds(optionSysIds);
	}

	@VisibleForTesting
	List<ServiceDeskVariableOption> getVariableOptionsForSysIds(List<String> optionSysIds) {
		List<ServiceDeskVariableOption> options = new ArrayList<>();
		// Batches run in order and accumulate into one list. For example, 120 ids give three
		// requests of 50, 50 and 20, and an empty list sends no request and returns an empty list.
		Lists.partition(optionSysIds, BATCH_COUNT).stream()
				.forEach(partition -> getVariableOptionsForSublist(partition, options));
		return options;
	}

	private void getVariableOptionsForSublist(List<String> optionSysIds,
			List<ServiceDeskVariableOption> options) {
		// The ids are joined as "sys_id=a^ORsys_id=b", and doGet(options) appends the matching
		// records to the shared list.
		new ServiceDeskQueryOperation<>(client, "sys_id=" + Joiner.on("^ORsys_id=").join(optionSysIds),
				new ServiceDeskVariableOption()).doGet(options);
	}
}
