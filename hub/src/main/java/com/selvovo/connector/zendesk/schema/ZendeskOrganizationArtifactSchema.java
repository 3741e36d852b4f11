/*
 * Gives the full field list of an existing organization artifact, under the same
 * ZendeskIsOrganizationArtifact condition as the creation schema.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.zendesk.condition.ZendeskIsOrganizationArtifact;

import java.util.List;

@ConditionalOperation(ZendeskIsOrganizationArtifact.class)
public class ZendeskOrganizationArtifactSchema extends DefineArtifactSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Ignores the scope; the retriever adds the identity, revision and update fields to the
		// creation set.
		return new ZendeskOrganizationSchemaRetriever().retrieveSchemaFields();
	}
}
