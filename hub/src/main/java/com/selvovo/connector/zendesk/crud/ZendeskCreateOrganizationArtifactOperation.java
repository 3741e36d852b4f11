/*
 * Creates a Zendesk organization: the changed fields of the delta become a flat map of field
 * identity to string value, that map is posted to the organizations endpoint, and the returned
 * organization's id together with the Organization type forms the new artifact handle. The REST
 * client and conversions are injected, and no other state is kept between calls.
 */
package com.selvovo.connector.zendesk.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsOrganizationArtifact;
import com.selvovo.connector.zendesk.model.ZendeskOrganization;
import com.selvovo.connector.zendesk.model.ZendeskOrganizationRequest;
import com.selvovo.connector.zendesk.model.ZendeskOrganizationResponse;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

@ConditionalOperation(ZendeskIsOrganizationArtifact.class)
public class ZendeskCreateOrganizationArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		ZendeskOrganizationRequest organization = createOrganizationPayload(input);
		// checkNotNull rejects a response without an organization body, throwing
		// NullPointerException instead of building a handle with no id.
		ZendeskOrganization response = Preconditions.checkNotNull(client.doPost("/organizations.json",
				ZendeskOrganizationResponse.class, organization).getOrganization());
		return newHandleBuilder().setAttribute(ArtifactFields.TYPE, ZendeskType.Organization.toValueWithLabel())
				.setAttribute(ZendeskFields.ID, response.getId()).create();
	}

	private ZendeskOrganizationRequest createOrganizationPayload(ArtifactDelta input) {
		// The conversion is bound to the artifact view of the delta, so values are read from its
		// current attributes.
		ToModelValueConversion conversion = conversions.forEntity(input.toArtifact());
		// Only changed fields are sent, each as a String. Collectors.toMap throws on a null value
		// or when two fields share an identity, so such a delta fails here before any request is
		// made.
		Map<String, Object> attributes = input.getChangedFields().stream().collect(
				Collectors.toMap(f -> f.getIdentity(), f -> conversion.convertValueOf(f).to(String.class)));
		return new ZendeskOrganizationRequest(attributes);
	}
}
