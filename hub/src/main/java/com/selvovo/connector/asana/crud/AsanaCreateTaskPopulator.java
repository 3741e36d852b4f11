/*
 * Fills the task map for a create request, extending the update populator with three list fields
 * that need their own handling. populate first runs the inherited convertAndPopulate on each
 * changed field that is not custom, not built from the projects template, and neither followers
 * nor tags. It then adds projects, followers and tags. Projects and followers become lists of
 * string ids, while each tag goes through AsanaTagCreator and only its id is sent.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.schema.AsanaCustomFieldsRetriever;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

class AsanaCreateTaskPopulator extends AsanaUpdateTaskPopulator {

	/**
	 * The client and the options provider are used only when a tag creator is built.
	 */
	private final RestClient restClient;
	private final ArtifactOptionsProvider optionsProvider;

	AsanaCreateTaskPopulator(ArtifactDelta delta, ToModelValueConversion conversion, RestClient restClient,
			ArtifactOptionsProvider optionsProvider) {

		super(delta, conversion);
		this.restClient = restClient;
		this.optionsProvider = optionsProvider;
	}

	@Override
	void populate(Map<String, Object> task) {
		delta.getChangedFields().stream()
				.filter(not(AsanaCustomFieldsRetriever::isCustomField))
				.filter(f -> f.getFieldTemplate() != AsanaFieldTemplates.PROJECTS)
				.filter(f -> f != AsanaTaskFields.FOLLOWERS)
				.filter(f -> f != AsanaTaskFields.TAGS)
				.forEach(convertAndPopulate(task));

		populateProjects(task);
		populateFollowers(task);
		populateTags(task);
	}

	private void populateProjects(Map<String, Object> task) {
		// Projects are matched by template rather than by field, so any changed field built from
		// the projects template triggers this step, and the value is converted from the template.
		if (containsChangedField(AsanaFieldTemplates.PROJECTS)) {
			task.put(AsanaFieldTemplates.PROJECTS.getIdentity(),
					conversion.convertValueOf(AsanaFieldTemplates.PROJECTS).toListOf(String.class));
		}
	}

	private void populateFollowers(Map<String, Object> task) {
		if (delta.getChangedFields().contains(AsanaTaskFields.FOLLOWERS)) {
			task.put(AsanaTaskFields.FOLLOWERS.getIdentity(),
					conversion.convertValueOf(AsanaTaskFields.FOLLOWERS).toListOf(String.class));
		}
	}

	private void populateTags(Map<String, Object> task) {
		if (delta.getChangedFields().contains(AsanaTaskFields.TAGS)) {
			// Tags are read as ValueWithLabel items from the delta's artifact rather than through
			// the conversion, and only their ids go into the map.
			task.put(AsanaTaskFields.TAGS.getIdentity(),
					delta.toArtifact().getAttributeChecked(AsanaTaskFields.TAGS).stream()
							.map(createTagIfNeeded())
							.map(ValueWithLabel::getId)
							.collect(Collectors.toList()));
		}
	}

	private boolean containsChangedField(FieldTemplate<?> fieldTemplate) {
		return delta.getChangedFields().stream()
				.anyMatch(f -> f.getFieldTemplate() == fieldTemplate);
	}

	private Function<ValueWithLabel, ValueWithLabel> createTagIfNeeded() {
		// A new AsanaTagCreator is built for every tag, each with the same artifact, options
		// provider and client.
		return addedTag -> new AsanaTagCreator(delta.toArtifact(), optionsProvider, restClient).createTagIfNeeded(addedTag);
	}
}
