/*
 * Turns unsuccessful TestRail responses into connector exceptions. The body is buffered once, and
 * a 404 "File Not Found" becomes a retry request. Otherwise TestRail's JSON error message is
 * extracted. A 400 whose message matches the invalid-field pattern is mapped, by field name and by
 * the endpoint in the request query, to a not-found exception for the artifact itself, a linked
 * artifact or an attachment. Everything else falls back to the base processor's exception.
 */
package com.selvovo.connector.gurock.testrail.rest;

import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.gurock.testrail.model.TestRailError;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processes responses following receipt from the TestRail server.
 */
public class TestRailResponseProcessor extends ResponseProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(TestRailResponseProcessor.class);

    /**
     * Used with String.matches, so the whole message must fit. "Field :parent_id is not a valid
     * ID." matches, with "ID" for the second wildcard and the final "." taking the period.
     */
    private static final String INVALID_FIELD_VALUE_PATTERN = "Field :.* is not a valid .*.";

    public TestRailResponseProcessor(Deserializer deserializer) {
        super(deserializer);
    }

    @Override
    protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader responseReader) {
        // The reader can be consumed only once, so the body is kept as a string and each later
        // step gets a fresh StringReader over it.
        String responseContent = readResponse(responseReader);
        if (isFileNotFoundError(response)) {
            // The original status phrase is wrapped so the caller can retry the operation.
            return new RetryOperationException(new ConnectorException(response.getStatusPhrase()));
        }
        // The override below returns a one-element list in every path that returns, so index 0
        // exists.
        String errorMessage = extractDetailedUnsuccessfulMessages(response, new StringReader(responseContent)).get(0);
        if (errorMessage != null) {
            return createExceptionFromTestRailError(response, errorMessage, responseContent);
        }
        return super.createUnsuccessfulException(response, new StringReader(responseContent));
    }

    private String readResponse(Reader responseReader) {
        try {
            return CharStreams.toString(responseReader);
        } catch (IOException ioException) {
            // Read failures are rethrown as ConnectorException, which ends exception creation at
            // this point.
            throw new ConnectorException(ioException.getMessage(), ioException);
        }
    }

    private boolean isFileNotFoundError(RestResponse<?> response) {
        // Both the code and the exact phrase must match; a 404 with any other phrase goes through
        // normal error handling.
        return response.getResponseCode() == 404 && response.getStatusPhrase().equals("File Not Found");
    }

    @Override
    protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader responseReader) {
        try {
            // When the body is not a TestRail error object, deserialization fails and the status
            // phrase is used instead.
            TestRailError errorResponse = getDeserializer().deserialize(TestRailError.class, responseReader);
            if (errorResponse.getError() != null) {
                return Collections.singletonList(errorResponse.getError());
            }
            // This fixed text never matches the invalid-field pattern, so it leads to the base
            // exception.
            return Collections.singletonList("Error deserializing TestRail error response");
        } catch (ConnectorException connectorException) {
            LOGGER.info("Failed to deserialize error response", connectorException);
            return Collections.singletonList(response.getStatusPhrase());
        }
    }

    private ConnectorException createExceptionFromTestRailError(RestResponse<?> response, String error,
            String responseContent) {
        // Only 400 responses with a "Field :... is not a valid ..." message get specific mapping.
        // Any other message uses the base exception built from the buffered body.
        if (isInvalidFieldValueError(response, error)) {
            return handleInvalidFieldError(response, error);
        }
        return super.createUnsuccessfulException(response, new StringReader(responseContent));
    }

    private ConnectorException handleInvalidFieldError(RestResponse<?> response, String error) {
        // parent_id is checked first, since it is reported when a section is moved under a missing
        // parent.
        if (isParentIdInvalid(error)) {
            return new LinkedArtifactNotFoundException("Failed to move section", new ArtifactNotFoundException(error));
        }
        if (isInvalidAttachment(error)) {
            // This is thrown rather than returned, so it leaves createUnsuccessfulException
            // directly.
            throw new AttachmentNotFoundException(error);
        }
        if (isInvalidArtifactId(error)) {
            return handleInvalidArtifactIdErrors(response, error);
        }
        // An invalid field not recognized above, for example a priority, becomes a plain
        // ConnectorException carrying TestRail's message.
        return new ConnectorException(error);
    }

    private boolean isParentIdInvalid(String error) {
        return error.contains(":parent_id is not a valid ID");
    }

    private boolean isInvalidArtifactId(String error) {
        return isInvalidCaseId(error)
                || isInvalidSectionId(error)
                || isInvalidSuiteId(error)
                || isInvalidTestId(error);
    }

    private ConnectorException handleInvalidArtifactIdErrors(RestResponse<?> response, String error) {
        // An invalid id of the requested kind means the target itself is missing. For example,
        // "Field :case_id is not a valid test case." on "/api/v2/get_case/42" gives
        // ArtifactNotFoundException. The same error on an add_result request points at a linked
        // artifact instead.
        if (isInvalidIdForActualRequestType(response, error)) {
            return new ArtifactNotFoundException(error);
        }
        return new LinkedArtifactNotFoundException(error, null);
    }

    private boolean isInvalidIdForActualRequestType(RestResponse<?> response, String error) {
        // Pairs each endpoint family with its id field. A section_id error on an update_case
        // request pairs nothing and is reported as a linked artifact.
        return (isTestCaseRequest(response) && isInvalidCaseId(error))
                || (isSectionRequest(response) && isInvalidSectionId(error))
                || (isTestSuiteRequest(response) && isInvalidSuiteId(error))
                || (isTestRequest(response) && isInvalidTestId(error));
    }

    private boolean isTestCaseRequest(RestResponse<?> response) {
        return isRequestContaining(response, "/get_case/")
                || isRequestContaining(response, "/update_case/")
                || isRequestContaining(response, "/delete_case/");
    }

    private boolean isSectionRequest(RestResponse<?> response) {
        return isRequestContaining(response, "/get_section/")
                || isRequestContaining(response, "/update_section/")
                || isRequestContaining(response, "/delete_section/");
    }

    private boolean isTestRequest(RestResponse<?> response) {
        return isRequestContaining(response, "/get_test/");
    }

    private boolean isTestSuiteRequest(RestResponse<?> response) {
        return isRequestContaining(response, "/get_suite/")
                || isRequestContaining(response, "/update_suite/")
                || isRequestContaining(response, "/delete_suite/");
    }

    private boolean isRequestContaining(RestResponse<?> response, String query) {
        // The request's API path is in the query part of the URI, because the base path places it
        // after "index.php?".
        String requestQuery = response.getRequestURI().getQuery();
        return requestQuery.contains(query);
    }

    private boolean isInvalidCaseId(String error) {
        return error.contains("Field :case_id is not a valid");
    }

    private boolean isInvalidSectionId(String error) {
        return error.contains("Field :section_id is not a valid");
    }

    private boolean isInvalidSuiteId(String error) {
        return error.contains("Field :suite_id is not a valid");
    }

    private boolean isInvalidTestId(String error) {
        return error.contains("Field :test_id is not a valid");
    }

    private boolean isInvalidAttachment(String error) {
        return error.contains("Field :attachment_id is not a valid");
    }

    private boolean isInvalidFieldValueError(RestResponse<?> response, String error) {
        // A matching message on any status other than 400 is not treated as a field error.
        return response.getResponseCode() == 400 && error.matches(INVALID_FIELD_VALUE_PATTERN);
    }
}
