/*
 * Gives a list response's paging state; getNextPageStart multiplies page number by page size, so
 * page 2 of size 50 gives 100.
 */
package com.selvovo.connector.uipath.model;

public class UiPathPaginatedResponse {
	private UiPathPage paging;

	public boolean hasNextPage() {
		return paging.hasNextPage();
	}

	public int getNextPageStart() {
		return paging.getPageNumber() * paging.getPageSize();
	}
}
