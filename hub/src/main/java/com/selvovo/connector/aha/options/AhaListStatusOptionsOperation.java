/*
 * Lists the statuses allowed for the current artifact type. It first resolves the product's
 * workflow id for that type through the shared helper, then fetches that workflow and turns its
 * status list into label-ordered options.
 */
package com.selvovo.connector.aha.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.aha.model.AhaBasicItem;
import com.selvovo.connector.aha.model.AhaWorkflowResponse;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists status options from the product workflow
 * 
 *
 */
public class AhaListStatusOptionsOperation extends AhaAbstractListOptionsOperation {
	/**
	 * Injected client, also passed to the shared workflow-id lookup.
	 */
	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Resolving the workflow id needs the TYPE attribute in the context; if it is missing,
		// nothing is fetched.
		return fetchWorkflowStatuses(getProductWorkflowId(client));
	}
	
	/**
	 * Uses the same workflows request as the kind listing but reads the status list instead.
	 */
	private List<ValueWithLabel> fetchWorkflowStatuses(final String productWorkflowId) {
		final AhaWorkflowResponse workflowResponse = client.doGet("workflows/" + productWorkflowId,
				AhaWorkflowResponse.class);
		// Only the statuses are used from the workflow response.
		List<AhaBasicItem> statusList = workflowResponse.getStatusList();
		return ValueWithLabels.fromObjects(statusList);
	}

	/**
	 * Label ordering replaces the workflow's own status order.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
