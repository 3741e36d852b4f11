/*
 * Checks that the configured Zendesk repository can be reached and that the signed-in account may
 * use the connector, throwing AuthenticationFailedException otherwise. It calls the current-user
 * path first with HEAD, then with GET. It rejects an empty user list, a first user with no id, or
 * a first user whose role is "end-user".
 */
package com.selvovo.connector.zendesk.crud;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.spi.repository.ValidateRepositoryOperation;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.zendesk.model.ZendeskUser;
import com.selvovo.connector.zendesk.model.ZendeskUserResponse;

import java.util.List;

import javax.inject.Inject;

public class ZendeskValidateRepositoryOperation extends ValidateRepositoryOperation {
	public static final String MESSAGE_AGENT_PRIVILEGES = "You must have Agent privileges to use the Zendesk connector";
	private static final String PATH = "/users/me.json";

	@Inject
	private RestClient client;

	@Override
	protected void performRepositoryValidation(ValidationStatus validationStatus, ArtifactRepository repository) {
		// Any status but 200, including other 2xx codes such as 204, counts as an invalid
		// endpoint, and the body is never fetched.
		RestResponse<Void> restResponse = client.doHead(PATH);
		if (restResponse.getResponseCode() != 200) {
			throw new AuthenticationFailedException("Invalid endpoint");
		}

		ZendeskUserResponse response = client.doGet(PATH, ZendeskUserResponse.class);
		List<ZendeskUser> users = response.getUsers();
		if (users.isEmpty()) {
			throw new AuthenticationFailedException();
		}
		ZendeskUser user = users.get(0);
		// A user without an id counts as anonymous and is rejected the same way as a missing user.
		boolean isAnonymous = user.getId() == null;
		if (isAnonymous) {
			throw new AuthenticationFailedException();
		}
		// Only the exact role "end-user" is refused; any other role, including a null role,
		// passes.
		if ("end-user".equals(user.getRole())) {
			throw new AuthenticationFailedException(MESSAGE_AGENT_PRIVILEGES);
		}
	}

}
