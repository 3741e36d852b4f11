/*
 * Sends the changed fields of a Zendesk user artifact as a PUT to the user's path, then waits
 * through ZendeskGuardedSuspender. Changed fields are sent as strings keyed by their identity,
 * except the default organization, which is handled apart. That field is converted to a Long. A
 * value of 0 is sent as an empty "organization_ids" list instead of an organization id.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsUserArtifact;
import com.selvovo.connector.zendesk.model.ZendeskUserRequest;
import com.selvovo.connector.zendesk.schema.ZendeskUserFields;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * "Update" a user in Zendesk.
 */
@ConditionalOperation(ZendeskIsUserArtifact.class)
public class ZendeskUpdateUserArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected void updateArtifact(ArtifactDelta input) {
		Artifact artifact = input.toArtifact();
		Long id = artifact.getAttributeChecked(ZendeskUserFields.ID);
		Map<String, Object> attributes = new HashMap<>();
		ToModelValueConversion conversion = conversions.forEntity(input);
		// The default organization is filtered out here so its string form never enters the map;
		// the branch below writes it either as a number or as a cleared list.
		input.getChangedFields().stream().filter(
				f -> !f.equals(ZendeskUserFields.DEFAULT_ORGANIZATION)).forEach(
				f -> addFieldAsString(conversion, attributes, f));
		if (wasModified(input, ZendeskUserFields.DEFAULT_ORGANIZATION)) {
			Long organizationId = Preconditions.checkNotNull(conversion.convertValueOf(
					ZendeskUserFields.DEFAULT_ORGANIZATION).to(Long.class));
			// For example, a converted id of 0 puts "organization_ids" mapped to an empty list and
			// no default organization key, while an id of 42 puts the default organization's
			// identity mapped to 42. checkNotNull throws NullPointerException if the conversion
			// yields null.
			if (organizationId == 0L) {
				attributes.put("organization_ids", Collections.emptyList());
			} else {
				attributes.put(ZendeskUserFields.DEFAULT_ORGANIZATION.getIdentity(), organizationId);
			}
		}
		client.createPut("/users/{id}.json", id).execute(ZendeskUserRequest.class, new ZendeskUserRequest(attributes));
		new ZendeskGuardedSuspender(client).waitUntilUpdatedDateChanges(input, conversions);
	}

	/**
	 * Tests membership in the delta's changed fields using the fields' own equals.
	 */
	private boolean wasModified(ArtifactDelta input, Field<?> field) {
		return input.getChangedFields().contains(field);
	}

	private void addFieldAsString(ToModelValueConversion conversion, Map<String, Object> attributes, Field<?> field) {
		attributes.put(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
	}

}
