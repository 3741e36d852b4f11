/*
 * Drives GET paging of v3 item queries. It builds the first page URI, asks
 * CodeBeamerPageCalculator whether a response has more pages, and forms the next URI from the page
 * number the server reported. The page size and the query string stay fixed for the whole search.
 */
package com.selvovo.connector.intland.codebeamer.search.v3;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ItemSearchResponse;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerPageCalculator;

public class CodeBeamerV3ItemSearchPaginationStrategy extends PaginationStrategy<CodeBeamerV3ItemSearchResponse> {
	/**
	 * Page size sent on every request, including the first.
	 */
	private static final int DEFAULT_MAX_PAGE_SIZE = 100;

	private final String queryString;
	private final int maxPageSize;
	private final CodeBeamerPageCalculator pageCalculator;

	public CodeBeamerV3ItemSearchPaginationStrategy(String queryString) {
		super();
		this.pageCalculator = new CodeBeamerPageCalculator();
		this.queryString = queryString;
		this.maxPageSize = DEFAULT_MAX_PAGE_SIZE;
	}

	@Override
	public boolean hasMorePages(String currentPath, RestResponse<CodeBeamerV3ItemSearchResponse> rawResponse) {
		return pageCalculator.hasMorePages(rawResponse.getPayload());
	}

	@Override
	public String getNextPagePath(String currentPath, RestResponse<CodeBeamerV3ItemSearchResponse> rawResponse) {
		CodeBeamerV3ItemSearchResponse payload = rawResponse.getPayload();
		Integer page = payload.getPage();
		// Without a page number the next URI cannot be formed, so paging stops with a
		// ConnectorException instead of guessing.
		if (page == null) {
			throw new ConnectorException("No page returned to form the next url.");
		}
		// For example, a response reporting page 2 yields page=3&pageSize=100 with the same query
		// string.
		return UriUtil.replaceFormParameters("/items/query?page={pageNumber}&pageSize={pageSize}&queryString={queryString}",
				page + 1, maxPageSize, queryString);
	}

	/**
	 * Get the relative REST url which can be used to retrieve the first page.
	 */
	public String getUriForFirstPage() {
		return UriUtil.replaceFormParameters("/items/query?page=1&pageSize={pageSize}&queryString={queryString}", maxPageSize, queryString);
	}

}
