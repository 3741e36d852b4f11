/*
 * Gives the fields offered when creating an organization artifact, under the
 * ZendeskIsOrganizationArtifact condition.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.zendesk.condition.ZendeskIsOrganizationArtifact;

import java.util.List;

@ConditionalOperation(ZendeskIsOrganizationArtifact.class)
public class ZendeskOrganizationArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The scope is not consulted; the result is the type, name and notes fields from the
		// shared retriever, built anew on each call.
		return new ZendeskOrganizationSchemaRetriever().retrieveCreationSchemaFields();
	}
}
