/*
 * Turns iRise REST responses into payloads or connector exceptions. For a successful response,
 * process first checks whether a configurations request came back as HTML, which it treats as an
 * expired login, and otherwise defers to the base class. For an unsuccessful response,
 * createUnsuccessfulException buffers the body once and builds the default exception from it. It
 * then tests the response against a fixed sequence of checks and maps the first match to a more
 * specific exception, taking the message from the iRise failure list when one mentions "not
 * found".
 */
package com.selvovo.connector.irise;

import com.google.common.io.CharStreams;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationStateExpiredException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.connector.irise.model.IRiseFailures;
import com.selvovo.connector.irise.model.IRisePersons;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRiseResponseProcessor extends ResponseProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(IRiseResponseProcessor.class);
    
    private static final int NOT_FOUND = 404;

    public IRiseResponseProcessor(Deserializer deserializer) {
        super(deserializer);
    }

    @Override
    public <T> @Nullable T process(Class<T> payloadType, RestResponse<?> response, Reader reader)
            throws ConnectorException {

        if (isSuccessful(response)) {
            // A success status with an HTML body on a configurations path is treated as the
            // server's login page, so it is reported as expired authentication instead of being
            // handed to the deserializer.
            if (isConfigurationsShowingLoginScreen(response)) {
                throw new AuthenticationStateExpiredException();
            }
        }

        // Pass through to default behavior in all other cases.
        return super.process(payloadType, response, reader);
    }

    private boolean isConfigurationsShowingLoginScreen(RestResponse<?> response) {
        return response.getRequestURI().getPath().contains("configurations") && isHtmlResponse(response);
    }

    @Override
    protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
        // A Reader can be consumed only once, so the body is read into a string and separate
        // StringReaders feed the default exception and the failure-message parsing. Only one
        // branch below reads responseReader, because each branch returns.
        String readerString = getReaderString(reader);
        ConnectorException cause = super.createUnsuccessfulException(response, new StringReader(readerString));
        Reader responseReader = new StringReader(readerString);
        // Check order matters: the person check keys on the expected payload type rather than the
        // URI, and the linked-chapter check must run before the requirement check, since a failed
        // POST or PUT on a "/requirements/" URI would otherwise be reported as a missing
        // requirement.
        if (isPersonCouldNotBeFound(response)) {
            return new PersonNotFoundException(getNotFoundFailureMessage(responseReader, cause), cause);
        }

        if (isLinkedChapterNotFound(response, readerString)) {
            // The response reports a ChapterNotFoundException: the chapter linked from the requirement doesn't exist.
            return new LinkedArtifactNotFoundException(getNotFoundFailureMessage(responseReader, cause), cause);
        }

        if (isRequirementCouldNotBeFound(response)) {
            return new ArtifactNotFoundException(getNotFoundFailureMessage(responseReader, cause), cause);
        }
        // Chapter and template lookups are both 404s on chapter URIs. A request without a payload
        // means the chapter itself is missing, while one with a payload means the template it
        // named is missing.
        if (isChapterCouldNotBeFound(response)) {
            return new ArtifactNotFoundException(getNotFoundFailureMessage(responseReader, cause), cause);
        }
        if (isChapterTemplateCouldNotBeFound(response)) {
            // A missing template is reported as a plain ConnectorException, not as a missing
            // artifact.
            return new ConnectorException(getNotFoundFailureMessage(responseReader, cause), cause);
        }

        if (isAttachmentCouldNotBeFound(response)) {
            return new AttachmentNotFoundException(getNotFoundFailureMessage(responseReader, cause), cause);
        }

        // Any response that matches none of the checks keeps the base class's exception.
        return cause;
    }

    /**
     * An IOException while draining the body is rethrown as a ConnectorException.
     */
    private String getReaderString(Reader reader) {
        try {
            return CharStreams.toString(reader);
        } catch (IOException e) {
            throw new ConnectorException("Error reading response.", e);
        }
    }

    /**
     * Returns the first failure entry that contains "not found" (case-sensitive). For example,
     * failures ["Bad input", "Chapter 7 not found"] yield the second entry. If no entry matches,
     * or deserializing the body throws a ConnectorException (logged at trace), the default
     * exception's message is used.
     */
    private String getNotFoundFailureMessage(Reader reader, ConnectorException cause) {
        try {
            IRiseFailures payload = getDeserializer().deserialize(IRiseFailures.class, reader);
            Iterator<String> iter = payload.getFailures().iterator();
            while (iter.hasNext()) {
                String failure = iter.next();
                if (failure.contains("not found")) {
                    return failure;
                }
            }
        } catch (ConnectorException e) {
            LOGGER.trace("Connector exception occurred.", e);
        }

        return cause.getMessage();
    }

    private boolean isChapterCouldNotBeFound(RestResponse<?> res) {
        return (res.getResponseCode() == NOT_FOUND) && res.getRequestURI().toASCIIString().contains("/chapters/")
                && res.getRequestPayload() == null;
    }
    
    //when an invalid chapter template id is specified - an error is returned with 404 code
    private boolean isChapterTemplateCouldNotBeFound(RestResponse<?> res) {
        return (res.getResponseCode() == NOT_FOUND) && res.getRequestURI().toASCIIString().contains("/chapters") && res.getRequestPayload()!=null;
    }

    /**
     * The expected payload type identifies a person lookup, and status 400 counts here as well as
     * 404.
     */
    private static boolean isPersonCouldNotBeFound(RestResponse<?> res) {
        // When a user is not found, the response code may be 400 or 404.
        return (res.getResponseCode() == 400 || res.getResponseCode() == NOT_FOUND)
                && res.getExpectedPayloadType().equals(IRisePersons.class);
    }

    private static boolean isRequirementCouldNotBeFound(RestResponse<?> res) {
        return res.getResponseCode() == NOT_FOUND && res.getRequestURI().toASCIIString().contains("/requirements/");
    }

    private static boolean isAttachmentCouldNotBeFound(RestResponse<?> res) {
        return res.getResponseCode() == NOT_FOUND && res.getRequestURI().toASCIIString().contains("/attachments/");
    }

    /**
     * Works on the buffered body string rather than a Reader, so the body stays readable for
     * building the message.
     */
    private static boolean isLinkedChapterNotFound(RestResponse<?> res, String readerString) {
        // create (post) or update (put) of a requirement returns 404, and the URL is requirements, and there is an
        // iRise exception listed in the response
        return (res.getRequestMethod() == HttpMethod.POST || res.getRequestMethod() == HttpMethod.PUT)
                && res.getResponseCode() == NOT_FOUND
                && res.getRequestURI().toASCIIString().contains("/requirements")
                && readerString.contains("ChapterNotFoundException");
    }

}
