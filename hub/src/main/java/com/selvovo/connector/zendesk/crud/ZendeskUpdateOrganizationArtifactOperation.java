/*
 * Sends the changed fields of a Zendesk organization artifact to the Zendesk REST API as a PUT,
 * then waits before returning. updateArtifact reads the organization id from the artifact view of
 * the delta. It converts each changed field to a string keyed by the field's identity and wraps
 * the map in a ZendeskOrganizationRequest. After the PUT to the organization's path, it hands off
 * to ZendeskGuardedSuspender.
 */
package com.selvovo.connector.zendesk.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsOrganizationArtifact;
import com.selvovo.connector.zendesk.model.ZendeskOrganizationRequest;
import com.selvovo.connector.zendesk.schema.ZendeskOrganizationFields;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * "Update" an organization in Zendesk.
 */
@ConditionalOperation(ZendeskIsOrganizationArtifact.class)
public class ZendeskUpdateOrganizationArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected void updateArtifact(ArtifactDelta input) {
		Artifact artifact = input.toArtifact();
		Long id = artifact.getAttributeChecked(ZendeskOrganizationFields.ID);
		Map<String, Object> attributes = new HashMap<>();
		ToModelValueConversion conversion = conversions.forEntity(input);
		// Only changed fields go into the body. If no field changed, the PUT is still sent, with
		// an empty attribute map.
		input.getChangedFields().stream().forEach(f -> addFieldAsString(conversion, attributes, f));
		client.createPut("/organizations/{id}.json", id).execute(ZendeskOrganizationRequest.class,
				new ZendeskOrganizationRequest(attributes));
		// A new suspender is built on the same client for each call, and updateArtifact returns
		// only after its wait call returns.
		new ZendeskGuardedSuspender(client).waitUntilUpdatedDateChanges(input, conversions);
	}

	/**
	 * Every value is sent as a String, whatever the field's type, under the field's identity as
	 * the JSON key.
	 */
	private void addFieldAsString(ToModelValueConversion conversion, Map<String, Object> attributes, Field<?> field) {
		attributes.put(field.getIdentity(), conversion.convertValueOf(field).to(String.class));
	}

}
