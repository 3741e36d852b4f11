/*
 * Fetches a Zendesk user by id with a GET and throws PersonNotFoundException when the response's
 * user list is empty, so a returned response always holds at least one user.
 */
package com.selvovo.connector.zendesk.crud;

import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.zendesk.model.ZendeskUser;
import com.selvovo.connector.zendesk.model.ZendeskUserResponse;

import java.text.MessageFormat;
import java.util.List;

class ZendeskUserRetriever {

	ZendeskUserResponse fetchUser(RestClient client, String userId) {
		ZendeskUserResponse userResponse = client.createGet("/users/{userId}.json", userId).execute(
				ZendeskUserResponse.class).getPayload();
		List<ZendeskUser> users = userResponse.getUsers();
		if (users.isEmpty()) {
			throw new PersonNotFoundException(MessageFormat.format("Unable to find users for id {0}", userId));
		}
		return userResponse;
	}

}
