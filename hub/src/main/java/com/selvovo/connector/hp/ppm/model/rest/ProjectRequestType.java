/*
 * A request type that adds a ProjectRequest=true flag to the properties its parent builds.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.Map;

public class ProjectRequestType extends RequestType {
	@Override
	protected Map<String, String> generateProperties() {
		Map<String, String> props = super.generateProperties();
		props.put("ProjectRequest", "true");
		return props;
	}
}
