/*
 * Supplies the full field schema of a ticket artifact by building a ZendeskSchemaRetriever around
 * the injected REST client and returning retrieveSchemaFields. It mirrors the creation schema,
 * which asks the same retriever for creation fields instead.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.zendesk.condition.ZendeskIsTicketArtifact;

import java.util.List;

import javax.inject.Inject;

/**
 * Gated by the ZendeskIsTicketArtifact condition.
 */
@ConditionalOperation(ZendeskIsTicketArtifact.class)
public class ZendeskArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Each call builds its own retriever, so no fetched schema is cached here.
		ZendeskSchemaRetriever schemaRetriever = new ZendeskSchemaRetriever(client);
		return schemaRetriever.retrieveSchemaFields();
	}

}
