package com.selvovo.connector.rally.broadcom.oem;

import java.util.List;

/**
 * Contract for a service that sends one request to Rally with caller-supplied headers and returns
 * nothing.
 */
public interface RallyPersonTrackingService {

	/**
	 * Sends a person-tracking request carrying the given HTTP request headers.
	 * 
	 * @param headers
	 *            the headers to send; null entries are skipped
	 */
	void sendRequest(List<RallyPersonTrackingHeader> headers);
}
