/*
 * Creates a Zendesk user from a delta by building a fixed set of attributes: name and email as
 * strings, the default organization id when it is not zero, and verified set to true. The map is
 * posted to the users endpoint, exactly one user is expected back, and its id with the User type
 * forms the artifact handle. Other changed fields of the delta are not sent.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsUserArtifact;
import com.selvovo.connector.zendesk.model.ZendeskUser;
import com.selvovo.connector.zendesk.model.ZendeskUserRequest;
import com.selvovo.connector.zendesk.model.ZendeskUserResponse;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.schema.ZendeskFields;
import com.selvovo.connector.zendesk.schema.ZendeskUserFields;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

@ConditionalOperation(ZendeskIsUserArtifact.class)
public class ZendeskCreateUserArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		Map<String, Object> attributes = new HashMap<>();
		ToModelValueConversion conversion = conversions.forEntity(input);
		addFieldAsString(conversion, attributes, ZendeskUserFields.NAME);
		addOrganization(conversion, attributes);
		// The email field comes from ZendeskUserFields.email().create() rather than a constant;
		// its identity is what becomes the map key.
		addFieldAsString(conversion, attributes, ZendeskUserFields.email().create());
		// verified is sent as a literal true for every created user, whatever the delta holds.
		attributes.put("verified", true);
		// Iterables.getOnlyElement throws if the response holds zero users or more than one, so a
		// handle is built only for a single returned user.
		ZendeskUser response = Iterables.getOnlyElement(client.doPost("/users.json", ZendeskUserResponse.class,
				new ZendeskUserRequest(attributes)).getUsers());

		return newHandleBuilder().setAttribute(ArtifactFields.TYPE, ZendeskType.User.toValueWithLabel()).setAttribute(
				ZendeskFields.ID, response.getId()).create();
	}

	/**
	 * A null conversion result is kept in the HashMap, so a missing name or email stays in the
	 * request map as a null value.
	 */
	private void addFieldAsString(ToModelValueConversion conversion, Map<String, Object> attributes, Field<?> field) {
		attributes.put(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
	}

	private void addOrganization(ToModelValueConversion conversion, Map<String, Object> attributes) {
		// checkNotNull makes a missing organization value fail with NullPointerException, while a
		// converted 0 counts as no organization and leaves the key out: 0 sends nothing, 42 sends
		// 42.
		Long organizationId = Preconditions.checkNotNull(
				conversion.convertValueOf(ZendeskUserFields.DEFAULT_ORGANIZATION).to(Long.class));
		if (organizationId != 0) {
			attributes.put(ZendeskUserFields.DEFAULT_ORGANIZATION.getIdentity(), organizationId);
		}
	}

}
