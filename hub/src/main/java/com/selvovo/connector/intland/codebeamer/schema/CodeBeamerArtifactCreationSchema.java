/*
 * Builds the field list for creating an artifact by having a new CodeBeamerSchemaRetriever read
 * fields through the injected V1 REST client. The operation is gated by the
 * CodeBeamerDoesNotSupportV3 condition.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(CodeBeamerDoesNotSupportV3.class)
public class CodeBeamerArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

	@Inject
	private CodeBeamerV1RestClientProvider restClient;

	@Blocking
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// A new retriever is made on each call, and the injected provider must already be set.
		return new CodeBeamerSchemaRetriever().retrieveFieldsForArtifactCreationSchemaOperation(restClient.getRestClient());
	}
}
