/*
 * Gives the full field list of an existing user artifact, under the ZendeskIsUserArtifact
 * condition.
 */
package com.selvovo.connector.zendesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.zendesk.condition.ZendeskIsUserArtifact;

import java.util.List;

@ConditionalOperation(ZendeskIsUserArtifact.class)
public class ZendeskUserArtifactSchema extends DefineArtifactSchemaOperation {

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Uses the same email builder as creation, but marks email read-only here; the
		// server-assigned ID, formatted ID, revision and update fields come right after type.
		return ImmutableList.of(
				ZendeskFields.type().readOnly().create(), 
				ZendeskUserFields.ID,
				ZendeskFields.FORMATTED_ID,
				ZendeskFields.REVISION,
				ZendeskFields.UPDATED,
				ZendeskUserFields.NAME,
				ZendeskUserFields.ALIAS,
				ZendeskUserFields.DEFAULT_ORGANIZATION, 
				ZendeskUserFields.ROLE,
				ZendeskUserFields.email().readOnly().create());
	}

}
