/*
 * Supplies the fields for creating a ticket artifact by handing the injected REST client to a
 * ZendeskSchemaRetriever and returning the creation fields it reports.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.zendesk.condition.ZendeskIsTicketArtifact;

import java.util.List;

import javax.inject.Inject;

/**
 * Gated by the ZendeskIsTicketArtifact condition.
 */
@ConditionalOperation(ZendeskIsTicketArtifact.class)
public class ZendeskArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	/**
	 * Set by field injection, so it is null on an instance built with plain new.
	 */
	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// A new retriever is built on every call, so nothing fetched is kept between calls.
		ZendeskSchemaRetriever schemaRetriever = new ZendeskSchemaRetriever(client);
		return schemaRetriever.retrieveCreationSchemaFields();
	}

}
