/*
 * Turns XL Release error responses into connector exceptions after the base processor's common
 * handling has run. A 404 on a search request becomes a retryable failure, any other 404 becomes
 * ArtifactNotFoundException, and a 400 becomes a ConnectorException carrying the first line of the
 * response body. The retry check must come first, because a search 404 also satisfies the
 * not-found check.
 */
package com.selvovo.connector.xebialabs.xlrelease.rest;

import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class XlReleaseResponseProcessor extends ResponseProcessor {

    public XlReleaseResponseProcessor(GsonDeserializer gsonDeserializer) {
		super(gsonDeserializer);
	}

	@Override
	protected void handleCommonUnsuccessfulResponses(RestResponse<?> response, Reader reader) {
	    // The base handling runs first and may throw before any check here.
	    super.handleCommonUnsuccessfulResponses(response, reader);
	    
	    // This must precede the not-found check; otherwise a search 404 would never be retried.
	    if (isRetryable(response)) {
	        throw new RetryOperationException(new ConnectorException(response.getStatusPhrase()));
	    }

	    if (isNotFoundResponse(response)) {
	        throw new ArtifactNotFoundException();
	    }
	    
	    if (isBadRequestResponse(response)) {
	    	throw new ConnectorException(readFirstLine(reader));
	    }
	}

	private boolean isRetryable(RestResponse<?> response) {
        return isSearchOperation(response) && isNotFoundResponse(response);
    }

    private boolean isSearchOperation(RestResponse<?> response) {
        // A request counts as a search only if its URL contains both "/search" and
        // "resultsPerPage".
        return response.getRequestURI().toASCIIString().contains("/search")
                        && response.getRequestURI().toASCIIString().contains("resultsPerPage");
    }

	private boolean isNotFoundResponse(RestResponse<?> response) {
		return response.getResponseCode() == 404;
	}

	private boolean isBadRequestResponse(RestResponse<?> response) {
		return response.getResponseCode() == 400;
	}

	private String readFirstLine(Reader reader) {
		// Only the first line is read. A missing line or an IOException yields "". Closing the
		// BufferedReader also closes the reader passed in.
		try (BufferedReader bufferedReader = new BufferedReader(reader);) {
	        return Strings.nullToEmpty(bufferedReader.readLine());
	    } catch (IOException e) {
			// Not really much we can do here.
	        return "";
	    }
	}
}
