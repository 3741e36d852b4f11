package com.selvovo.connector.intland.codebeamer.rest.v3;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestResponse;

/**
 * {@link CodeBeamerV3ResponseProcessor} specific implementation, which knows about V3 authentication failures.
 */
public class CodebeamerV3VersionFetcherResponseProcessor extends CodeBeamerV3ResponseProcessor {

	/**
	 * {@inheritDoc}
	 * <p>
	 * A successful response is either a success (2xx) or a 401 or 403 response.
	 */
	@Override
	public boolean isSuccessful(RestResponse<?> response) {
		// Treating 401 and 403 as success lets version detection tell that a V3 endpoint exists
		// even without valid credentials.
		return response.isSuccess() || isV3PermissionDeniedResponse(response.getResponseCode());
	}

	private boolean isV3PermissionDeniedResponse(int responseCode) {
		return responseCode == 401 || responseCode == 403;
	}

	@Override
	public ConnectorException createUnsuccessfulExceptionWithFullResponse(RestResponse<?> response, String fullResponse) {
		// Only reached for codes not accepted by isSuccessful; a 404 means no V3 API behind the
		// URI.
		if (isV3NotPresentResponse(response.getResponseCode())) {
			return new CodebeamerV3ApiNotFoundException();
		}
		return super.createUnsuccessfulExceptionWithFullResponse(response, fullResponse);
	}

	private boolean isV3NotPresentResponse(int responseCode) {
		return responseCode == 404;
	}

}
