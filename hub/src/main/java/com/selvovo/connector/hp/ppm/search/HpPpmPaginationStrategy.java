/*
 * Pages through SOAP artifact searches by comparing each page's size with the requested maximum
 * and moving the start position forward in place.
 */
package com.selvovo.connector.hp.ppm.search;

import com.selvovo.artifacts.soap.SoapPaginationStrategy;
import com.selvovo.connector.hp.ppm.model.HpPpmSearchArtifactsPreferences;
import com.selvovo.connector.hp.ppm.model.soap.SearchArtifactsRequest;
import com.selvovo.connector.hp.ppm.model.soap.SearchArtifactsResponse;

public class HpPpmPaginationStrategy<S extends SearchArtifactsRequest, T extends SearchArtifactsResponse> extends
		SoapPaginationStrategy<S, T> {

	@Override
	public boolean hasMorePages(final S requestPayload, final T responsePayload) {
		// A full page means more may follow: with a maximum of 50, a page of 50 ids continues and
		// a page of 30 stops. A total that is an exact multiple of 50 needs one further request.
		return responsePayload.getIds().size() == requestPayload.getSearchPreferences().getMaximumArtifactsToShow();
	}

	@Override
	public S getNextPageRequestPayload(final S requestPayload, final T responsePayload) {
		// Changes the request's own preferences and returns the same request; for example, start 0
		// with a maximum of 50 becomes start 50.
		final HpPpmSearchArtifactsPreferences preferences = requestPayload.getSearchPreferences();
		int newStartPosition = preferences.getStartSearchPosition() + preferences.getMaximumArtifactsToShow();
		preferences.setStartSearchPosition(newStartPosition);

		return requestPayload;
	}

}
