/*
 * Walks the children of one parent item page by page for the client's paged GET. The first URI
 * asks for page 1 at 100 items per page. hasMorePages leaves the stop decision to
 * CodeBeamerPageCalculator. Each next path is built from the page number in the current payload
 * plus one, at the same page size.
 */
package com.selvovo.connector.intland.codebeamer.crud.v3;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerPagedResponse;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3ChildrenResponse;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerPageCalculator;

/**
 * We have a special RetrieveChildrenPaginationStrategy that uses CodeBeamer's special paged pattern.
 */
public class CodeBeamerV3RetrieveChildrenPaginationStrategy extends
		PaginationStrategy<CodeBeamerV3ChildrenResponse> {
	/**
	 * The same size is used for the first page and all later ones, so page numbers stay consistent
	 * across requests.
	 */
	private static final int DEFAULT_MAX_PAGE_SIZE = 100;
	private final CodeBeamerPageCalculator pageCalculator = new CodeBeamerPageCalculator();
	private final String parentId;

	public CodeBeamerV3RetrieveChildrenPaginationStrategy(String parentId) {
		this.parentId = parentId;
	}

	
	@Override
	public boolean hasMorePages(String path, RestResponse<CodeBeamerV3ChildrenResponse> response) {
		// The payload is cast to CodeBeamerPagedResponse, so it must be of that type for the check
		// to run.
		return pageCalculator.hasMorePages((CodeBeamerPagedResponse) response.getPayload());
	}

	@Override
	public String getNextPagePath(String path, RestResponse<CodeBeamerV3ChildrenResponse> response) {
		CodeBeamerV3ChildrenResponse payload = response.getPayload();
		Integer page = payload.getPage();
		// Without a page number the next URL can't be formed, so paging fails with a
		// ConnectorException instead of guessing.
		if (page == null) {
			throw new ConnectorException("No page returned to form the next url.");
		}
		// For example, a payload with page 3 gives page=4&pageSize=100 for this parent.
		return UriUtil.replaceFormParameters(
				"/items/{id}/children?page={pageNumber}&pageSize={pageSize}", parentId,
				((int) page) + 1, DEFAULT_MAX_PAGE_SIZE);
	}
	
	@Override
	public String getUriForFirstPage() {
		return (UriUtil.replaceFormParameters("/items/{id}/children?page=1&pageSize={pageSize}", parentId, DEFAULT_MAX_PAGE_SIZE));
	}

}
