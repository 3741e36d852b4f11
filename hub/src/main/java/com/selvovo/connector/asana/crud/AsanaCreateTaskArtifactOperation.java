/*
 * Creates an Asana task from an artifact delta and returns a handle for it. createPayload builds
 * the task map: AsanaCreateTaskPopulator fills the standard fields, AsanaCustomFieldValues fills
 * the custom fields, and the result is wrapped in an AsanaDataMap. Through opt_fields, the POST
 * asks for exactly the fields of the handle schema, and toArtifactHandle converts that response
 * into the handle.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.CreateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.connector.asana.model.AsanaCustomFieldValues;
import com.selvovo.connector.asana.model.AsanaDataMap;
import com.selvovo.connector.asana.schema.AsanaCustomFieldsRetriever;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class AsanaCreateTaskArtifactOperation extends CreateArtifactOperation {
	@Inject
	private RestClient restClient;
	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	protected ArtifactHandle createArtifact(ArtifactDelta delta) {
		AsanaDataMap payload = createPayload(delta);
		AsanaDataMap response = restClient.createPost("/tasks?opt_fields={optFields}",
				getOptFieldsForArtifactHandle()).execute(AsanaDataMap.class, payload).getPayload();
		return toArtifactHandle(response.getData());
	}

	private AsanaDataMap createPayload(ArtifactDelta delta) {
		Map<String, Object> task = new HashMap<>();
		// One conversion serves both the populator and the custom field values, so both read the
		// same delta.
		ToModelValueConversion conversion = conversions.forEntity(delta);
		new AsanaCreateTaskPopulator(delta, conversion, restClient, optionsProvider).populate(task);
		AsanaCustomFieldValues customFields = new AsanaCustomFieldValues(conversion);
		customFields.addAll(getCustomChangedFields(delta));
		// custom_fields is put on every create, even when no custom field changed.
		task.put("custom_fields", customFields.getValues());

		return new AsanaDataMap(task);
	}

	private List<Field<?>> getCustomChangedFields(ArtifactDelta delta) {
		// Only changed custom fields are collected here. The populator skips custom fields, so
		// each changed field reaches the payload by exactly one path.
		return delta.getChangedFields().stream().filter(AsanaCustomFieldsRetriever::isCustomField)
				.collect(Collectors.toList());
	}

	private ArtifactHandle toArtifactHandle(Map<String, Object> createdTask) {
		ArtifactHandleBuilder builder = newHandleBuilder();
		// The cast picks the forEntity overload that yields a ToEntityValueConversion writing into
		// the builder.
		ToEntityValueConversion conversion = conversions.forEntity((MutableEntity) builder);
		builder.getSchema().getFields()
				.forEach(f -> conversion.convert(createdTask.get(f.getIdentity())).applyTo(f));
		return builder.create();
	}

	private String getOptFieldsForArtifactHandle() {
		// Joins the handle field identities with commas; for example, identities a and b give
		// opt_fields=a,b.
		return newHandleBuilder().getSchema().getFields().stream().map(Field::getIdentity)
				.collect(Collectors.joining(","));
	}
}
