/*
 * Lists four extra product brandings that the ServiceNow connector can appear under, each created
 * through the base class's newBranding from a short key and a display name.
 */
package com.selvovo.connector.servicenow.servicedesk;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactConnectorBranding;
import com.selvovo.artifacts.spi.ListConnectorBrandingsOperation;

import java.util.List;

public class ServiceDeskListConnectorBrandings extends ListConnectorBrandingsOperation {
	
	@Override
	protected List<ArtifactConnectorBranding> listAdditionalBrandings() {
		ArtifactConnectorBranding serviceDesk = newBranding("serviceDesk", "ServiceNow Service Desk");
		ArtifactConnectorBranding sdlc = newBranding("sdlc", "ServiceNow SDLC");
		ArtifactConnectorBranding ppm = newBranding("ppm", "ServiceNow PPM");
		ArtifactConnectorBranding express = newBranding("express", "ServiceNow Express");
		
		// A fresh mutable ArrayList is built on every call, so callers may change it without
		// touching later results.
		List<ArtifactConnectorBranding> result = Lists.newArrayList(serviceDesk, sdlc, ppm, express);
		return result;
	}

}
