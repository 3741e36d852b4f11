/*
 * Adds three Salesforce cloud brandings to the connector. Each branding is built from a short
 * identity key and a display name.
 */
package com.selvovo.connector.salesforce;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactConnectorBranding;
import com.selvovo.artifacts.spi.ListConnectorBrandingsOperation;

import java.util.List;

public class SalesforceListConnectorBrandings extends ListConnectorBrandingsOperation {

	@Override
	protected List<ArtifactConnectorBranding> listAdditionalBrandings() {
		// Returned as an immutable list in service, sales, marketing order; the connector's own
		// label is not part of it.
		ArtifactConnectorBranding service = newBranding("service", "Salesforce Service Cloud");
		ArtifactConnectorBranding sales = newBranding("sales", "Salesforce Sales Cloud");
		ArtifactConnectorBranding marketing = newBranding("marketing", "Salesforce Marketing Cloud");
		return ImmutableList.of(service, sales, marketing);
	}

}
