/*
 * Updates an item. First, record-link changes in the delta go through AhaRecordLinkUpdater. Then
 * the converted payload is sent with a PUT. A null payload sends no PUT, so only the link calls
 * are made.
 */
package com.selvovo.connector.aha.crud;

import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.aha.convert.values.AhaPayloadBuilder;
import com.selvovo.connector.aha.model.AhaItemPayload;
import com.selvovo.connector.aha.schema.AhaAbstractArtifactSchema;

import java.util.List;

public class AhaUpdateArtifactOperation extends UpdateArtifactOperation {

	private static final String REST_RELATIVE_PATH = "{#$type}s/{#id}";

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {

		// Links are changed before the item PUT, so a failure in a link call stops the PUT from
		// being sent.
		updateLinks(artifactDelta);

		AhaItemPayload payload = AhaPayloadBuilder.buildPayload(artifactDelta, conversions.forEntity(artifactDelta));
		if (payload != null) {
			client.createPut(REST_RELATIVE_PATH).execute(AhaItemPayload.class, payload);
		}
	}

	private void updateLinks(ArtifactDelta artifactDelta) {
		// Keeps only the changed fields whose values are lists of ArtifactLink.
		List<Field<List<ArtifactLink>>> changedLinkFields = FieldIterable.from(artifactDelta.getChangedFields())
				.componentType(ArtifactLink.class).fields();

		for (Field<List<ArtifactLink>> field : changedLinkFields) {
			// Only fields in LINKED_RECORD_FIELDS are sent to a new AhaRecordLinkUpdater, one for
			// each field, and other link fields are skipped here.
			if(AhaAbstractArtifactSchema.LINKED_RECORD_FIELDS.contains(field)){
				new AhaRecordLinkUpdater(client).updateRecordLinkField(artifactDelta, field);
			}
		}
	}
}
