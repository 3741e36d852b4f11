/*
 * Gives the option-listing operations two shared helpers. One flattens paged item responses into a
 * single list. The other reads the TYPE attribute from the operation context, fetches the product
 * and returns the id of that type's workflow, which the status and kind operations then query.
 */
package com.selvovo.connector.aha.options;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.model.AhaBasicItem;
import com.selvovo.connector.aha.model.AhaBasicItemsResponse;
import com.selvovo.connector.aha.model.AhaItem;
import com.selvovo.connector.aha.model.AhaItemPayload;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Abstract ListOptionsOperation with some common methods
 */
public abstract class AhaAbstractListOptionsOperation extends ListFieldOptionsOperation {

	/**
	 * Pages are joined in the order given, so item order follows page order; an empty response
	 * list gives an empty list.
	 */
	List<AhaBasicItem> getItemsListFromResponses(List<AhaBasicItemsResponse> items) {
		return items.stream()
				.flatMap(e -> e.getBasicItemsAsList().stream())
				.collect(Collectors.toList());
	}
	
	/**
	 * Makes one GET per call and throws ConnectorException when the product, its workflow map or
	 * the workflow id is missing.
	 */
	String getProductWorkflowId(final RestClient client) {
		
		ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);
		
		final AhaItemPayload productPayload = client.doGet("products/{#product_id}",
				AhaItemPayload.class);
		final AhaItem product = productPayload.getAhaItem("product");

		if (product == null) {
			throw new ConnectorException("Product not found");
		}
		// For a type labelled "Feature" this builds "feature_workflow", the product attribute read
		// next.
		final String workflowType = type.getLabel().toLowerCase() + "_workflow";
		final Map<String, Object> productWorkflow = product.getMapAttribute(workflowType);
		if (productWorkflow == null) {
			throw new ConnectorException("Failed to retrieve " + workflowType + " for product id: " + product.getId());
		}
		// The id may arrive as a number, so String.valueOf turns 42 into "42".
		return Optional.ofNullable(productWorkflow.get("id")).map(String::valueOf).
				orElseThrow(() -> new ConnectorException("ID not found in product workflow"));
	}

}
