package com.selvovo.artifacts.soap;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Tells a paged SOAP call whether another page follows and which request body fetches it.
 *
 * @param <S>
 *            the request body
 * @param <T>
 *            the response body
 */
public abstract class SoapPaginationStrategy<S, T> {

	/**
	 * This is called after each page has been visited; returning false ends the paged call.
	 */
	public abstract boolean hasMorePages(S requestPayload, T responsePayload);

	/**
	 * This is called only when hasMorePages returned true, and its result is the next request
	 * body.
	 */
	public abstract S getNextPageRequestPayload(S requestPayload, T responsePayload);

	/**
	 * The SOAP action of the request of each page; none by default.
	 */
	@Nullable
	public String soapAction(SoapBody currentRequestPayload) {
		return null;
	}

	/**
	 * The SOAP headers to send with the request of each page; none by default.
	 */
	public List<SoapHeader> soapHeaders(SoapBody currentRequestPayload) {
		return ImmutableList.of();
	}
}
