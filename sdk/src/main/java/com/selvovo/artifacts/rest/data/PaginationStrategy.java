package com.selvovo.artifacts.rest.data;

import com.selvovo.artifacts.rest.RestResponse;

/**
 * Tells a paged request whether another page follows the current one and where to fetch it.
 * <p>
 * Both methods get the path of the first request and the response of the current page; {@link #hasMorePages} is
 * always called before {@link #getNextPagePath}.
 */
public abstract class PaginationStrategy<T> {

	public abstract boolean hasMorePages(String path, RestResponse<T> response);

	public abstract String getNextPagePath(String path, RestResponse<T> response);

	/**
	 * The path of the first page, for strategies that build it themselves.
	 */
	public String getFirstPagePath() {
		// Subclasses that build the first path override this. getUriForFirstPage and getPath
		// delegate here, so overriding only one of them leaves this method throwing.
		throw new UnsupportedOperationException(getClass().getName() + " does not build the first page path");
	}

	/**
	 * Same as {@link #getFirstPagePath()}.
	 */
	public String getUriForFirstPage() {
		return getFirstPagePath();
	}

	/**
	 * Same as {@link #getFirstPagePath()}.
	 */
	public String getPath() {
		return getFirstPagePath();
	}
}
