/*
 * Turns Zendesk HTTP responses into payloads or connector exceptions. process reads the whole body
 * once, treats a successful HTML reply with an empty body as an authentication failure, and hands
 * a fresh reader to the superclass. For failures, createUnsuccessfulException buffers the body,
 * checks Zendesk cases that depend on method, path, status and body text in a fixed order, then
 * passes a new reader over the same text to createUnsuccessfulExceptionWithRequest, which maps
 * further status and path pairs before deferring to the superclass.
 * extractDetailedUnsuccessfulMessages turns a JSON error body into readable message lines.
 */
package com.selvovo.connector.zendesk.rest;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.io.CharStreams;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.HttpMethod;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.rest.data.Deserializer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZendeskResponseProcessor extends ResponseProcessor {

	/**
	 * Path fragments matched against the request path to choose which not-found exception a
	 * failure becomes.
	 */
	private static final String ATTACHMENT_PATH_SUBSTRING = "/attachments/token/";
    private static final String TICKET_PATH_SUBSTRING = "/tickets/";
    private static final String VIEWS_SUBSTRING = "/views/";

	private static final Logger LOGGER = LoggerFactory.getLogger(ZendeskResponseProcessor.class);

	public ZendeskResponseProcessor(Deserializer deserializer) {
		super(deserializer);
	}

	@Override
	protected ConnectorException createUnsuccessfulException(RestResponse<?> response, Reader reader) {
		// A reader can be consumed only once, so the body is kept as a string for the text checks
		// below and re-wrapped afterwards.
		String responseBody = readString(reader);
		// Checked first, so a 404 on any path containing /organizations/ reports the organization
		// missing even if the path also names users.
		if (isOrganizationNotFound(response)) {
			return new ArtifactNotFoundException("Organization not found.");
		}
		// A DELETE on /users/ or /deleted_users/ counts as user not found on a 404 or on the 422
		// saying a deletion request already exists; any other 404 on a /users/ path counts too.
		if ((isUserDeleteRequest(response) && (isOnlyOneDeletionRequestedNeededResponse(response, responseBody) || response.getResponseCode() == 404))
			|| isUserNotFound(response)) {
			return new ArtifactNotFoundException("User not found.");
		}
		// A POST to a path ending /users.json or a PUT on /users/ that gets a 422 about a missing
		// Organization id is reported as a linked-artifact failure.
		if ((isUserCreateRequest(response) || isUserUpdateRequest(response)) && isCouldNotFindOrganizationResponse(response, responseBody)) {
			return new LinkedArtifactNotFoundException("Organization not found.", new ArtifactNotFoundException());
		}
		String requestURI = response.getRequestURI().getPath();
		// The body was already read, so a new StringReader over the same text is passed on.
		return createUnsuccessfulExceptionWithRequest(response, new StringReader(responseBody), requestURI);
	}

	private boolean isOrganizationNotFound(RestResponse<?> response) {
		return response.getResponseCode() == 404 && pathContains(response, "/organizations/");
	}

	private boolean isUserNotFound(RestResponse<?> response) {
		return response.getResponseCode() == 404 && doesPathContainsUser(response);
	}

	private boolean doesPathContainsUser(RestResponse<?> response) {
		return pathContains(response, "/users/");
	}

	@Override
	public <T> @Nullable T process(Class<T> payloadType, RestResponse<?> response, Reader reader) {
		String readerContent = getReaderContent(reader);
		// A success status with an HTML content type and no body raises an authentication failure
		// instead of being deserialized; the HTML check comes from the superclass.
		if (successfulHtmlResponseWithEmptyBody(response, readerContent)) {
			throw new AuthenticationFailedException();
		}
		return super.process(payloadType, response, new StringReader(readerContent));
	}

	private boolean successfulHtmlResponseWithEmptyBody(RestResponse<?> response, String readerContent) {
		return response.isSuccess() && isHtmlResponse(response) && readerContent.isEmpty();
	}

	private String getReaderContent(Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			// On a read error the content becomes empty, and the response is then handled as if
			// its body were empty.
			LOGGER.error("Problem determining content but continuing.", e);
			return "";
		}
	}

	@VisibleForTesting
	ConnectorException createUnsuccessfulExceptionWithRequest(RestResponse<?> response, Reader reader, String requestURI) {
		// Path checks here use the requestURI argument, while isGetUsersRequest reads the
		// response's own URI. For example, a 404 on /api/v2/tickets/7.json gives
		// ArtifactNotFoundException, and a 404 matching no branch falls through to the superclass.
		if (isResponseCodeNotFound(response)) {
			if (isGetUsersRequest(response)) {
				return new PersonNotFoundException();
			} else if (requestURI.contains(TICKET_PATH_SUBSTRING)) {
				return new ArtifactNotFoundException();
			} else if (requestURI.contains(ATTACHMENT_PATH_SUBSTRING)) {
				return new AttachmentNotFoundException();
			} else if (requestURI.contains(VIEWS_SUBSTRING)) {
				// A 404 under /views/ becomes a plain ConnectorException carrying the status
				// phrase, e.g. View-based query failed: Not Found.
				return new ConnectorException(MessageFormat.format("View-based query failed: {0}", response.getStatusPhrase()));
			}
		} else if (isResponseCodeBadRequest(response)) {
			if (isGetUsersRequest(response)) {
				return new PersonNotFoundException();
			}
		} else if (isResponseCodeUnauthorized(response) && requestURI.contains(ATTACHMENT_PATH_SUBSTRING)) {
				return new AttachmentNotFoundException();
		}
		return super.createUnsuccessfulException(response, reader);
	}

	private boolean isGetUsersRequest(RestResponse<?> response) {
		return Objects.equals(response.getRequestMethod(), HttpMethod.GET) && doesPathContainsUser(response);
	}

	private boolean isResponseCodeUnauthorized(RestResponse<?> response) {
		return response.getResponseCode() == 401;
	}

	private boolean isResponseCodeNotFound(RestResponse<?> response) {
		return response.getResponseCode() == 404;
	}

	private boolean isResponseCodeBadRequest(RestResponse<?> response) {
		return response.getResponseCode() == 400;
	}

	@Override
	protected boolean isAuthenticationError(RestResponse<?> response, Reader reader) {
		// The body is read only when the status is not 401 and is 403, because of short-circuit
		// evaluation; only then is the lockout text searched.
		return isResponseCodeUnauthorized(response) || isTooManyFailedLoginAttempts(response, reader);
	}

	private boolean isTooManyFailedLoginAttempts(RestResponse<?> response, Reader reader) {
		return response.getResponseCode() == 403 && readString(reader).contains("Too many failed login attempts in a short period of time, try again later.");
	}

	@Override
	protected List<String> extractDetailedUnsuccessfulMessages(RestResponse<?> response, Reader reader) {
		// A body that is not valid JSON is returned whole as the single message.
		String errorResponse = readString(reader);
		Optional<JsonElement> result = tryParsingAsJson(errorResponse);
		List<String> returnValue;
		if (result.isPresent()) {
			returnValue = extractMessagesFromJsonResult(result.get());
		} else {
			returnValue = createSimpleResponseList(errorResponse);
		}
		return returnValue;
	}

	private List<String> createSimpleResponseList(String errorResponse) {
		List<String> messages = new ArrayList<>();
		messages.add(errorResponse);
		return messages;
	}

	private List<String> extractMessagesFromJsonResult(JsonElement result) {
		List<String> messages = new ArrayList<>();
		// Only a JSON object is split into messages; an array or primitive is reported whole after
		// Unable to parse.
		if (result.isJsonObject()) {
			JsonObject root = result.getAsJsonObject();
			messages.add(getErrorDescription(root));
			// Example: {"description":"Record validation
			// errors","details":{"email":[{"description":"Email is invalid"}]}} yields Record
			// validation errors and [email] - Email is invalid.
			if (root.get("details") != null) {
				messages.addAll(getErrorDetails(root.get("details").getAsJsonObject()));
			}
		} else {
			messages.add("Unable to parse: " + result.toString());
		}
		return messages;
	}

	private String readString(Reader reader) {
		try {
			return CharStreams.toString(reader);
		} catch (IOException e) {
			LOGGER.warn("Unable to read error response", e);
			return "";
		}
	}

	@VisibleForTesting
	Optional<JsonElement> tryParsingAsJson(String message) {
		try {
			return Optional.of(JsonParser.parseString(message));
		} catch (JsonSyntaxException e) {
			LOGGER.warn("Unable to parse response as JSON", e);
			return Optional.empty();
		}
	}

	private List<String> getErrorDetails(JsonObject root) {
		List<String> messages = new ArrayList<>();
		for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
			// Each details value must be an array of objects with a description; any other shape
			// makes the Gson getAs calls throw.
			JsonArray errorMessages = entry.getValue().getAsJsonArray();
			for (JsonElement element : errorMessages) {
				String description = element.getAsJsonObject().get("description").getAsString();
				messages.add(MessageFormat.format("[{0}] - {1}", entry.getKey(), description));
			}
		}
		return messages;
	}

	private String getErrorDescription(JsonObject root) {
		// Prefers a top-level description, then error.message when error is an object; a string
		// error such as {"error":"RecordNotFound"} gives Unable to parse followed by the whole
		// body.
		JsonElement descriptionElement = root.get("description");
		if (descriptionElement == null) {
			JsonElement errorElement = root.get("error");
			if (errorElement != null && errorElement.isJsonObject()) {
				descriptionElement = errorElement.getAsJsonObject().get("message");
			} else {
				return "Unable to parse: " + root.toString();
			}
		}
		// If error.message is absent, the whole body is reported as unparseable.
		if (descriptionElement == null) {
			return "Unable to parse: " + root.toString();
		}
		return descriptionElement.getAsString();
	}

	private boolean pathContains(RestResponse<?> response, String... strings) {
		return Arrays.stream(strings).anyMatch(s -> response.getRequestURI().getPath().contains(s));
	}

	private boolean isUserDeleteRequest(RestResponse<?> response) {
		// Both fragments are listed because /deleted_users/ does not contain /users/.
		return response.getRequestMethod() == HttpMethod.DELETE
				&& pathContains(response, "/deleted_users/", "/users/");
	}

	private boolean isOnlyOneDeletionRequestedNeededResponse(RestResponse<?> response, String responseBody) {
		return response.getResponseCode() == 422 && responseBody.contains("Only one deletion request needed per user");
	}

	private boolean isUserCreateRequest(RestResponse<?> response) {
		return response.getRequestMethod() == HttpMethod.POST && pathEndsWith(response, "/users.json");
	}

	private boolean isUserUpdateRequest(RestResponse<?> response) {
		return response.getRequestMethod() == HttpMethod.PUT && doesPathContainsUser(response);
	}

	private boolean isCouldNotFindOrganizationResponse(RestResponse<?> response, String responseBody) {
		return response.getResponseCode() == 422 && responseBody.contains("Couldn't find Organization with 'id'");
	}

	private boolean pathEndsWith(RestResponse<?> response, String string) {
		return response.getRequestURI().getPath().endsWith(string);
	}
}
