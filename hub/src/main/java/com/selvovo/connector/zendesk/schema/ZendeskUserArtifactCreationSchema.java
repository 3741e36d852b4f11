/*
 * Gives the fields offered when creating a user artifact, under the ZendeskIsUserArtifact
 * condition.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.zendesk.condition.ZendeskIsUserArtifact;

import java.util.List;

@ConditionalOperation(ZendeskIsUserArtifact.class)
public class ZendeskUserArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Omits the ID, formatted ID, revision, update time and alias; email is built without
		// readOnly, so it stays editable here, unlike in the full user schema.
		return ImmutableList.of(
				ZendeskFields.type().readOnly().create(), 
				ZendeskUserFields.NAME,
				ZendeskUserFields.DEFAULT_ORGANIZATION, 
				ZendeskUserFields.ROLE,
				ZendeskUserFields.email().create());
	}

}
