/*
 * Pages through HP NGA entity collections by appending limit and offset query parameters to
 * basePath. getPath builds the current page URL, hasMorePages compares the entities fetched so far
 * with the payload's total count, and getNextPagePath advances offset by the entities just
 * received, so both must be called with the same response, in that order.
 */
package com.selvovo.connector.hp.nga.rest;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;

import java.text.MessageFormat;

public class HpNgaPaginationStrategy extends PaginationStrategy<HpNgaEntityCollection> {

	private static final int DEFAULT_LIMIT = 50;
	private int pageLimit;
	/**
	 * Advances by the entity count actually returned, not by pageLimit.
	 */
	private int offset;
	private final String basePath;

	public HpNgaPaginationStrategy(String basePath) {
		this.pageLimit = DEFAULT_LIMIT;
		this.offset = 0;
		this.basePath = basePath;
	}

	@VisibleForTesting
	HpNgaPaginationStrategy(String basePath, int pageLimit) {
		this(basePath);
		this.pageLimit = pageLimit;
	}

	@Override
	public boolean hasMorePages(String path, RestResponse<HpNgaEntityCollection> response) {
		// For example, with a total of 120, an offset of 50 and 50 entities returned, 100 < 120,
		// so there are more pages.
		int fetched = offset + getResultCount(response.getPayload());
		return response.getPayload().getTotalCount() > fetched;
	}

	@Override
	public String getNextPagePath(String path, RestResponse<HpNgaEntityCollection> response) {
		offset += getResultCount(response.getPayload());
		return getPath();
	}

	private int getResultCount(HpNgaEntityCollection payload) {
		return payload.getEntities().size();

	}

	@Override
	public String getPath() {
		// Uses & when basePath already has a query string. The number,0 pattern avoids grouping
		// separators, so an offset of 1000 is written as 1000, not 1,000.
		return MessageFormat.format("{0}{1}limit={2,number,0}&offset={3,number,0}", basePath,
				basePath.contains("?") ? "&" : "?", pageLimit, offset);
	}

}
