package com.selvovo.connector.zendesk.model;

import org.eclipse.jdt.annotation.Nullable;

/** Includes information on an organization being retrieved */
public class ZendeskOrganizationResponse {
	private ZendeskOrganization organization;

	/**
	 * Null when the response has no organization object.
	 */
	@Nullable
	public ZendeskOrganization getOrganization() {
		return organization;
	}
}
