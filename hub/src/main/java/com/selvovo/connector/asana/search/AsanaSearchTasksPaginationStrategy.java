/*
 * Builds request paths that page through one workspace's task search by modification time. The
 * first request asks for tasks modified after the Unix epoch. Each later request asks for tasks
 * modified before the last task of the previous page, so the cursor is a timestamp rather than an
 * offset. Paging continues only while a page comes back full.
 */
package com.selvovo.connector.asana.search;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.asana.model.AsanaData;

class AsanaSearchTasksPaginationStrategy extends PaginationStrategy<AsanaData.AsanaDataTasks> {
	private static final int LIMIT = 100;
	private final String workspaceGid;

	AsanaSearchTasksPaginationStrategy(String workspaceGid) {
		this.workspaceGid = workspaceGid;
	}

	@Override
	public boolean hasMorePages(String currentPagePath, RestResponse<AsanaData.AsanaDataTasks> response) {
		// A page of exactly 100 tasks means more may follow, while a page of, say, 37 ends paging.
		return response.getPayload().getData().size() == LIMIT;
	}

	@Override
	public String getNextPagePath(String currentPagePath, RestResponse<AsanaData.AsanaDataTasks> response) {
		// The last task's modified_at becomes the cursor for the next request.
		String lastModifiedAt = Iterables.getLast(response.getPayload().getData()).getModifiedAt();
		return getPagePath("before", lastModifiedAt);
	}

	// Starts the search from the earliest possible modification date
	public String getFirstPagePath() {
		return getPagePath("after", "1970-01-01T00:00:00.000Z");
	}

	private String getPagePath(String afterOrBefore, String modifiedAt) {
		String searchUri = "/workspaces/{workspaceGid}/tasks/search?sort_by=modified_at&modified_at." + //$NON-NLS-1$
				"{afterOrBefore}={modifiedAt}&opt_fields=name,modified_at,created_at,resource_type&limit={limit}"; //$NON-NLS-1$

		// Placeholders are filled in order: workspace gid, after or before, timestamp, then limit.
		return UriUtil.replaceUriVariables(searchUri, workspaceGid, afterOrBefore, modifiedAt, LIMIT);
	}
}
