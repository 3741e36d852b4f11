package com.selvovo.connector.zendesk.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Represents the JSON structure returned by Zendesk for an array of organizations.
 */
public class ZendeskOrganizationSearchResult extends ZendeskPaginatedResponse {
	/**
	 * Zero when the JSON has no count; it may be larger than the number of organizations on this
	 * page.
	 */
	private int count;
	private List<ZendeskOrganization> organizations;

	public int getCount() {
		return count;
	}

	@NonNull
	public List<ZendeskOrganization> getOrganizations() {
		// An absent list comes back empty and immutable.
		return organizations != null ? ImmutableList.copyOf(organizations) : ImmutableList.of();
	}

}
