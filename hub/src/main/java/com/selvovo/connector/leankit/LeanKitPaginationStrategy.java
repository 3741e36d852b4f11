/*
 * Pages through LeanKit list responses using the page metadata carried in each payload.
 * hasMorePages reports another page only while lastRowOnPage is below totalRecords.
 * getNextPagePath then appends that last row as an offset to the fixed API path given at
 * construction. Callers should check hasMorePages first, since getNextPagePath throws when the
 * metadata is absent.
 */
package com.selvovo.connector.leankit;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.PaginationStrategy;
import com.selvovo.connector.leankit.model.LeanKitPageMeta;
import com.selvovo.connector.leankit.model.LeanKitPagedResult;

import org.eclipse.jdt.annotation.Nullable;

public class LeanKitPaginationStrategy<T extends LeanKitPagedResult> extends PaginationStrategy<T> {

    private final String apiPath;

	public LeanKitPaginationStrategy(String apiPath) {
        this.apiPath = apiPath;
    }

	@Override
	public boolean hasMorePages(String path, RestResponse<T> response) {
        LeanKitPageMeta pageMeta = getPageMeta(response);
        // Missing metadata or either missing count ends paging instead of failing. Example:
        // lastRowOnPage 200 with totalRecords 450 continues, while 450 of 450 stops.
        if (pageMeta == null || pageMeta.getLastRowOnPage() == null || pageMeta.getTotalRecords() == null) {
            return false;
        }
        return hasPages(pageMeta)
                && Preconditions.checkNotNull(pageMeta.getLastRowOnPage()) < Preconditions
                        .checkNotNull(pageMeta.getTotalRecords());
    }

    private boolean hasPages(LeanKitPageMeta pageMeta) {
        return pageMeta.getLastRowOnPage() != null && pageMeta.getTotalRecords() != null;
    }

	@Override
	public String getNextPagePath(String path, RestResponse<T> response) {
        // Built from apiPath rather than the path argument, so offsets never stack. Example:
        // apiPath "/cards?board=1" with lastRowOnPage 200 gives "/cards?board=1&offset=200".
        String offsetParamater = "offset=" + Preconditions.checkNotNull(getPageMeta(response)).getLastRowOnPage();
        String separater = "?";
        if (this.apiPath.contains("?")) {
            separater = "&";
        }
        return this.apiPath + separater + offsetParamater;
    }

	@Nullable
	private LeanKitPageMeta getPageMeta(RestResponse<T> response) {
		return response.getPayload().getPageMeta();
	}

}
