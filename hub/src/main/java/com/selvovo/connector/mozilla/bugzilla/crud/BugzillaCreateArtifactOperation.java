/*
 * Creates a Bugzilla bug from an artifact delta. The delta's changed fields are converted into a
 * REST payload and the worked time is adjusted by the converter. The payload is POSTed to /bug,
 * and the id of the bug that comes back becomes the ID attribute of the new artifact handle.
 */
package com.selvovo.connector.mozilla.bugzilla.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToPayloadConverter;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaBug;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactHandleSchema;

import java.util.Map;

import javax.inject.Inject;

public class BugzillaCreateArtifactOperation extends CreateArtifactOperation {

	@Inject
	private Conversions conversions;

	@Inject
	private RestClient client;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {

		// The bug returned by the POST is the only source of the new id, so the handle cannot be
		// built before the request succeeds.
		BugzillaBug createdBug = client.doPost("/bug", BugzillaBug.class, convertToRestPayload(delta));
		return newHandleBuilder().setAttribute(BugzillaArtifactHandleSchema.ID, createdBug.getId()).create();
	}

	private Map<String, Object> convertToRestPayload(ArtifactDelta delta) {
		// Only changed fields are converted, so fields the delta leaves untouched are not sent on
		// creation.
		return BugzillaToPayloadConverter
				.convert(conversions.forEntity(delta), delta.getChangedFields())
				.convertWorkedTime(delta)
				.getPayload();
	}

}
