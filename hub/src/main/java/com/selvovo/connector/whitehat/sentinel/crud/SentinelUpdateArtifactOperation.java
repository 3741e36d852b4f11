package com.selvovo.connector.whitehat.sentinel.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelArtifactHandleSchema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Sends the changed writable fields of an object under their identities, in one PUT. Multi-value fields are sent as
 * lists of text, e.g. tags as their names. Nothing is sent when no writable field changed.
 */
public abstract class SentinelUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private RestClient client;

	@Inject
	private Conversions conversions;

	private final String path;

	/**
	 * @param path
	 *            the path of one object, with an {id} variable, e.g. "/site/{id}"
	 */
	protected SentinelUpdateArtifactOperation(String path) {
		this.path = path;
	}

	@Override
	protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
		ToModelValueConversion conversion = conversions.forEntity(delta);
		Map<String, Object> changes = new HashMap<>();
		// Read-only fields are skipped even when they changed, so id, location and revision are
		// never sent.
		for (Field<?> field : delta.getChangedFields()) {
			if (!field.isReadOnly()) {
				// Each key is the field identity, e.g. "tags", and it must match the server's
				// property name.
				changes.put(field.getIdentity(), toModelValue(conversion, field));
			}
		}
		// An empty map means no request is made at all.
		if (!changes.isEmpty()) {
			client.createPut(path, delta.toArtifact().getAttributeChecked(SentinelArtifactHandleSchema.ID))
					.execute(Void.class, changes);
		}
	}

	private Object toModelValue(ToModelValueConversion conversion, Field<?> field) {
		// For example, tags with values a and b are sent as ["a", "b"].
		if (field.isMultiValue()) {
			List<String> values = conversion.convertValueOf(field).toListOf(String.class);
			return values;
		}
		// A single value is sent as whatever type the conversion gives.
		return conversion.convertValueOf(field).to(Object.class);
	}
}
