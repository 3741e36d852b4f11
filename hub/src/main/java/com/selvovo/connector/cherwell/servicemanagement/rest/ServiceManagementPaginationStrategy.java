package com.selvovo.connector.cherwell.servicemanagement.rest;

import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectSearchRequestPaged;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjects;

/**
 * Defines the logic for paging through SM API result pages.
 * <p>
 * Pages are requested one after another until a page with an empty list of business objects is returned.
 *
 */
public class ServiceManagementPaginationStrategy {

	/**
	 * A null payload or null object list throws here; only an empty list ends the paging, so a
	 * server that repeats its last page loops forever.
	 */
	public static boolean hasMorePages(final BusinessObjects responsePayload) {
		return !responsePayload.getBusinessObjects().isEmpty();
	}

	/**
	 * Delegates to the payload class, so how the page number or offset advances is decided there.
	 */
	public static BusinessObjectSearchRequestPaged getNextPagePayload(
			final BusinessObjectSearchRequestPaged previousRequestPayload) {
		return BusinessObjectSearchRequestPaged.getNextPagePayload(previousRequestPayload);
	}

	private ServiceManagementPaginationStrategy() {
		// Utility class
	}
}
