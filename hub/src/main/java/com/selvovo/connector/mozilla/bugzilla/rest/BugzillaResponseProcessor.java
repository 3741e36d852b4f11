/*
 * Decides when a Bugzilla REST response has failed and turns each failure into an exception or a
 * message. A response counts as successful only if the base check passes and, when an Accept
 * header is present, the payload has no "error": true flag. JSON error bodies are deserialized
 * into BugzillaResponse, and their code picks a not-found, person-not-found, authentication or
 * generic connector exception; any other code becomes one formatted message. HTML error pages are
 * reduced to the text of their paragraphs and thrown as a ConnectorException. The two factories
 * differ only in whether the dynamic-attributes type adapter is registered.
 */
package com.selvovo.connector.mozilla.bugzilla.rest;

import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.json.DynamicAttributesTypeAdapterFactory;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaResponse;

import java.io.Reader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Provides specific response processing and error handling behavior for the Bugzilla REST API.
 * 
 */
public class BugzillaResponseProcessor extends ResponseProcessor {

	/**
	 * DOTALL lets the lazy group span lines and stop at the first following tag, so
	 * "<p>Bug\nmissing</p>" yields "Bug\nmissing".
	 */
	private static final Pattern HTML_MESSAGE_PATTERN = Pattern.compile("<p>(.*?)<", Pattern.DOTALL);
	/**
	 * Group 1 holds the digits after /bug/; for /rest/bug/123/comment it gives 123, and the digit
	 * run may be empty.
	 */
	private static final Pattern BUG_ID_PATH_PATTERN = Pattern.compile(".*\\/bug\\/(\\d*).*");
	/**
	 * For the message "Bug #42 does not exist." group 1 gives 42.
	 */
	private static final Pattern BUG_ID_MESSAGE_PATTERN = Pattern.compile("Bug #(\\d*) does not exist\\.");

	public static BugzillaResponseProcessor create() {
		return new BugzillaResponseProcessor(builder());
	}

	public static ResponseProcessor createforRetrieval() {
		return new BugzillaResponseProcessor(builder()
				.registerTypeAdapterFactory(new DynamicAttributesTypeAdapterFactory()));
	}

	private static GsonBuilder builder() {
		return new GsonBuilder().serializeNulls();
	}

	private BugzillaResponseProcessor(GsonBuilder builder) {
		super(new GsonDeserializer(builder));
	}

	@Override
	protected boolean isSuccessful(RestResponse<?> response) {
		// Both checks must hold, so a response that the base class accepts is still treated as
		// failed when its body carries the error flag.
		return super.isSuccessful(response) && !isRestErrorResponse(response);
	}

	/**
	 * REST error responses sometimes contain an "error" attribute that is true. If this is the case, then it is an error
	 * response. Check for this, but only if the Accept header was set.
	 */
	private boolean isRestErrorResponse(RestResponse<?> response) {
		// The regex may occur anywhere in the payload, so any text, including newlines, may
		// surround it.
		return response.getHeader("Accept") != null
				&& Pattern.compile("\"error\":\\s*true").matcher(response.getPayload().toString()).find();
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		// The switch throws for the three recognised codes and returns a message only for codes it
		// does not recognise.
		BugzillaResponse errorResponse = getDeserializer().deserialize(BugzillaResponse.class,
				reader);
		String path = response.getRequestURI().getPath();
		String message = errorResponse.getMessage();
		switch (errorResponse.getCode()) {
		case UNKNOWN_BUG:
			// The artifact itself is reported missing only when the bug in the message is the one
			// in the path; with path /bug/5 and "Bug #7 does not exist." a linked bug is missing
			// instead.
			if (unknownBugIdIsRequestedBugId(path, message)) {
				throw new ArtifactNotFoundException(message);
			} else {
				throw new LinkedArtifactNotFoundException(message, null);
			}
		case INVALID_FIELD_VALUE_OR_UNKNOWN_USER:
			// Unknown-user errors are told apart from bad field values only by /user appearing in
			// the request path.
			if (path.contains("/user")) {
				throw new PersonNotFoundException(message);
			} else {
				// TODO: Don't know which field
				throw new ConnectorException("Invalid field value submitted: " + message);
			}
		case API_KEY_NOT_VALID:
			// create an authentication failed exception
			throw new AuthenticationFailedException(message);
		default:
			// Turning the code into a string first stops MessageFormat from grouping digits, so
			// 32000 prints as 32000, not 32,000.
			String code = String.valueOf(errorResponse.getRawCode());
			return Collections.singletonList(MessageFormat.format("Code: {0}, Message: {1}", code, message));
		}
	}

	private boolean unknownBugIdIsRequestedBugId(String path, String message) {
		String requestedBugId = getBugId(path);
		// A path without /bug/ cannot name the requested bug, so the linked-artifact case is
		// chosen.
		if (requestedBugId == null) {
			return false;
		}
		// A message in any other wording yields null, which never equals the id taken from the
		// path.
		return requestedBugId.equals(getBugIdFromMessage(message));
	}

	@Nullable
	private String getBugId(String path) {
		Matcher matcher = BUG_ID_PATH_PATTERN.matcher(path);
		if (matcher.find()) {
			return matcher.group(1);
		}

		return null;
	}

	@Nullable
	private String getBugIdFromMessage(String message) {
		Matcher matcher = BUG_ID_MESSAGE_PATTERN.matcher(message);
		if (matcher.find()) {
			return matcher.group(1);
		}

		return null;
	}

	/**
	 * The error message for authentication is handled directly in
	 * BugzillaResponseProcessor#extractDetailedUnsuccessfulMessages(RestResponse, java.io.Reader)
	 */
	@Override
	protected boolean isAuthenticationError(RestResponse<?> response, Reader reader) {
		return false;
	}

	@Override
	protected void handleHtmlErrorResponse(RestResponse<?> response, String htmlContent) {
		// The result reads like "<extracted text> (HTTP 500: Internal Server Error)".
		final String errorMessage = MessageFormat.format("{0} (HTTP {1}: {2})",
				extractDetailedUnsuccessfulMessagesFromHtmlResponse(response, htmlContent),
				response.getResponseCode(), response.getStatusPhrase());
		throw new ConnectorException(errorMessage);
	}

	protected String extractDetailedUnsuccessfulMessagesFromHtmlResponse(RestResponse<?> response, String htmlContent) {
		Matcher matcher = HTML_MESSAGE_PATTERN.matcher(htmlContent);
		// The request URI always leads the message, so a page with no <p> elements still gives a
		// usable error.
		String errorMessage = MessageFormat.format("Request to \"{0}\" produced an error",
				response.getRequestURI().toASCIIString());
		StringBuilder sb = new StringBuilder(errorMessage);
		// Each paragraph's text is trimmed and appended on its own line, in page order.
		while (matcher.find()) {
			sb.append("\n").append(matcher.group(1).trim());
		}
		return sb.toString();
	}

}
