/*
 * Lists the kinds allowed for the current artifact type. It first resolves the product's workflow
 * id for that type through the shared helper, then fetches that workflow and turns its kind list
 * into label-ordered options.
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
 * Lists kind options from the product workflow
 * 
 *
 */
public class AhaListKindOptionsOperation extends AhaAbstractListOptionsOperation {
	/**
	 * Injected client, also passed to the shared workflow-id lookup.
	 */
	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Two GETs in sequence: first the product, for the workflow id, then the workflow. A
		// failure in the first throws before the second runs.
		return fetchWorkflowKinds(getProductWorkflowId(client));
	}

	/**
	 * The workflow id is appended directly to the path, so id "42" requests "workflows/42".
	 */
	private List<ValueWithLabel> fetchWorkflowKinds(final String productWorkflowId) {
		final AhaWorkflowResponse workflowResponse = client.doGet("workflows/" + productWorkflowId,
				AhaWorkflowResponse.class);
		// Only the kinds are used from the workflow response.
		List<AhaBasicItem> kinds = workflowResponse.getKindList();
		return ValueWithLabels.fromObjects(kinds);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
