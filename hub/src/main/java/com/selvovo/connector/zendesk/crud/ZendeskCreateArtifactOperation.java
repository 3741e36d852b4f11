/*
 * Creates a Zendesk ticket from an artifact delta: createArtifact turns the delta into a ticket
 * request, posts it to the tickets endpoint, and builds the returned artifact handle from the
 * response id plus the ticket type. The injected REST client and conversions are the only state,
 * and createTicketRequest is protected, so a subclass can override how the payload is built.
 */
package com.selvovo.connector.zendesk.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.zendesk.condition.ZendeskIsTicketArtifact;
import com.selvovo.connector.zendesk.model.ZendeskTicketRequest;
import com.selvovo.connector.zendesk.model.ZendeskTicketResponse;
import com.selvovo.connector.zendesk.options.ZendeskType;
import com.selvovo.connector.zendesk.schema.ZendeskArtifactHandleSchema;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import javax.inject.Inject;

@ConditionalOperation(ZendeskIsTicketArtifact.class)
public class ZendeskCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta input) {
		ZendeskTicketRequest ticket = createTicketRequest(input);
		// The POST result is read as a ZendeskTicketResponse; its id is the only response value
		// that createHandle stores.
		ZendeskTicketResponse response = client.doPost("/tickets.json", ZendeskTicketResponse.class, ticket);
		return createHandle(response);
	}

	protected ZendeskTicketRequest createTicketRequest(ArtifactDelta input) {
		// The conversion is bound to the delta itself, so the serializer converts field values
		// read from that delta.
		ToModelValueConversion conversion = conversions.forEntity(input);

		ZendeskTicketSerializer serializer = new ZendeskTicketSerializer(input, conversion);
		return new ZendeskTicketRequest(serializer.build());
	}

	private ArtifactHandle createHandle(ZendeskTicketResponse response) {
		ArtifactHandleBuilder builder = newHandleBuilder();
		// The handle needs both attributes: the id fills paths such as /tickets/{id}.json, and the
		// type picks the endpoint, as ZendeskType.getEndpointName(handle) does during deletion.
		builder.setAttribute(ZendeskFields.ID, response.getId());
		builder.setAttribute(ZendeskArtifactHandleSchema.TYPE, ZendeskType.Ticket.toValueWithLabel());
		return builder.create();
	}

}
