/*
 * Declares the connector-level capabilities by reporting the supported person search fields, taken
 * straight from the shared set held by ZendeskPersonSchema.
 */
package com.selvovo.connector.zendesk;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.zendesk.schema.ZendeskPersonSchema;

import java.util.Set;

public class ZendeskArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return ZendeskPersonSchema.SUPPORTED_SEARCH_FIELDS;
	}

}
