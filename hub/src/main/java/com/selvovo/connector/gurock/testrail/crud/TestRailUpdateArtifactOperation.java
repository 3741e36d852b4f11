package com.selvovo.connector.gurock.testrail.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValue;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.gurock.testrail.model.TestRailItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Carries out the Update operation for a TestRailConnector Artifact by delegating to the appropriate REST call using
 * the RestClient. Fields that require a separate update call are left out of the main update request and handled in
 * performAdditionalUpdates.
 */
public abstract class TestRailUpdateArtifactOperation extends UpdateArtifactOperation {

	@Inject
	RestClient restClient;

	@Inject
	private Conversions conversions;

	@Override
	protected void updateArtifact(ArtifactDelta artifactDelta) throws ArtifactNotFoundException {
		// The conversion is built from the full artifact after the delta, not just the changed
		// fields.
		ToModelValueConversion conversion = conversions.forEntity(artifactDelta.toArtifact());

		// Only changed fields are sent, so unchanged values are left as they are on the server.
		TestRailItem item = createItemForUpdate(artifactDelta, conversion);
		restClient.doPost("update_{#$type}/{#id}", TestRailItem.class, item);

		// Runs after the main update, so a failure there leaves the main fields already saved.
		performAdditionalUpdates(artifactDelta, conversion);

	}

	private TestRailItem createItemForUpdate(ArtifactDelta artifactDelta, ToModelValueConversion conversion) {
		TestRailItem item = new TestRailItem();
		// Fields that need their own call are removed here and handled in
		// performAdditionalUpdates.
		List<Field<?>> fieldsToUpdate = new ArrayList<Field<?>>(artifactDelta.getChangedFields()).stream()
				.filter(changedField -> !requiresSeparateUpdateCall(changedField))
				.collect(Collectors.toList());
		for (Field<?> field : fieldsToUpdate) {
			// Multi-value fields are sent as lists, Boolean fields as Booleans
			// and all other fields as Strings
			ToModelValue toModelValue = conversion.convertValueOf(field);
			if (field.isMultiValue()) {
				item.setAttribute(field.getIdentity(), toModelValue.to(List.class));
			} else if (field.getType().equals(Boolean.class)) {
				item.setAttribute(field.getIdentity(), toModelValue.to(Boolean.class));
			} else
				item.setAttribute(field.getIdentity(), toModelValue.to(String.class));
		}
		return item;
	}

	/**
	 * Must agree with performAdditionalUpdates, or a removed field is never written.
	 */
	abstract boolean requiresSeparateUpdateCall(Field<?> field);

	abstract void performAdditionalUpdates(ArtifactDelta artifactDelta, ToModelValueConversion conversion);

}
