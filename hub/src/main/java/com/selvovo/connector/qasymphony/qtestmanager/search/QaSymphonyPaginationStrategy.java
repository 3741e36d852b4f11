/*
 * Pages through qTest Manager search results from the last page back to the first. A caller first
 * gets the last page's path from a one-item probe that reads the total count. The paged client
 * then follows getNextPagePath, which lowers the page number by one, until hasMorePages sees page
 * 1. Every page path uses the base path with the page size fixed at the API maximum of 100.
 */
package com.selvovo.connector.qasymphony.qtestmanager.search;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySearchRequest;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonySearchResult;

public class QaSymphonyPaginationStrategy extends PaginationStrategy<QaSymphonySearchResult> {
	/**
	 * The maximum page size allowed by the qTest Manager API.
	 */
	public static final int API_MAX_PAGE_SIZE = 100;

	private final RestClient client;
	private final String basePath;


	public QaSymphonyPaginationStrategy(RestClient client, String basePath) {
		this.client = client;
		this.basePath = basePath;
	}

	@Override
	public boolean hasMorePages(String nextPage, RestResponse<QaSymphonySearchResult> response) {
		// Continues only while the page just read is above 1: after page 3 it goes on, after page
		// 1 or a missing page number it stops.
		final Integer pageNumber = response.getPayload().getPageNumber();
		return pageNumber != null && pageNumber > 1;
	}

	public String getFirstItemFromLastPagePath(QaSymphonySearchRequest payload) {
		// pageSize=1 keeps the probe small; only its total item count is used, to work out which
		// page is last.
		final QaSymphonySearchResult response = client.doPost(UriUtil.replaceUriVariables("{basePath:unencoded}" + "?pageSize=1", basePath),
				QaSymphonySearchResult.class, payload);
		return getItemPath(response);
	}

	public String getFirstTestLogFromLastPagePath() {
		final QaSymphonySearchResult response = client.doGet(UriUtil.replaceUriVariables("{basePath:unencoded}" + "?pageSize=1",  basePath),
				QaSymphonySearchResult.class);
		return getItemPath(response);
	}

	private String getItemPath(QaSymphonySearchResult response) {
		final Integer totalItemCount = response.getTotalItemCount();
		final int itemCount;
		// A missing total is treated as zero items, which leads to page 1.
		if (totalItemCount != null) {
			itemCount = totalItemCount;
		} else {
			itemCount = 0;
		}

		// When the total number of items is less than the max page size, then
		// there is only one page, so the path for the "last page" is the
		// path for the first page.
		if (itemCount <= API_MAX_PAGE_SIZE) {
			return getPath(1);
		}

		// Ceiling division: 250 items gives 2.5, rounded up to page 3, which holds items 201 to
		// 250.
		final int lastPage = (int) Math.ceil((itemCount * 1.0 / API_MAX_PAGE_SIZE));
		return getPath(lastPage);
	}

	@Override
	public String getNextPagePath(String nextPage, RestResponse<QaSymphonySearchResult> response) {
		final Integer pageNumber = response.getPayload().getPageNumber();
		if (pageNumber == null) {
			// Without a page number the previous page cannot be derived, so paging fails here.
			throw new ConnectorException("Unable to form page path without a page number");
		}

		// After page 3 has been read, the next path asks for page 2.
		return getPath(pageNumber - 1);
	}

	private String getPath(int pageNumber) {
		return UriUtil.replaceUriVariables("{basePath:unencoded}" + "?pageSize={pageSize}&page={pageNumber}", basePath, API_MAX_PAGE_SIZE, pageNumber);
	}

	@Override
	public String getFirstPagePath() {
		return getPath(1);
	}

}
