/*
 * Writes a changed artifact back to an Asana task as a series of REST calls. Each call runs only
 * when its fields appear among the delta's changed fields. Ordinary and custom fields go in one
 * PUT of the task. Projects and sections, parent, new comments, followers and tags each use their
 * own POST endpoints, in the fixed order set in updateArtifact.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.PersonHandlesDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.model.AsanaCustomFieldValues;
import com.selvovo.connector.asana.model.AsanaDataFollowers;
import com.selvovo.connector.asana.model.AsanaDataMap;
import com.selvovo.connector.asana.schema.AsanaCustomFieldsRetriever;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class AsanaUpdateTaskArtifactOperation extends UpdateArtifactOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactOptionsProvider optionsProvider;

	@Override
	protected void updateArtifact(ArtifactDelta delta) throws ArtifactNotFoundException {
		// The PUT goes first, so the membership, parent, comment, follower and tag calls act on
		// the task after its plain fields are updated.
		updateTask(delta);
		updateProjectsAndSections(delta);
		updateParent(delta);
		postNewComments(delta);
		updateFollowers(delta);
		updateTags(delta);
	}

	private void updateTask(ArtifactDelta delta) {
		// If no changed field belongs in the update payload, no PUT is sent at all.
		if (delta.getChangedFields().stream().
				anyMatch(AsanaTaskFields::isPartOfTaskUpdatePayload)) {
			AsanaDataMap payload = createPayload(delta);
			restClient.createPut("/tasks/{#gid}").execute(Void.class, payload);
		}
	}

	private AsanaDataMap createPayload(ArtifactDelta delta) {
		Map<String, Object> task = new HashMap<>();

		ToModelValueConversion conversion = conversions.forEntity(delta);
		new AsanaUpdateTaskPopulator(delta, conversion).populate(task);

		// Changed custom fields go under "custom_fields" in the same PUT; that key is always
		// present in the payload, even when only standard fields changed.
		AsanaCustomFieldValues customFields = new AsanaCustomFieldValues(conversion);
		customFields.addAll(getCustomChangedFields(delta));
		task.put("custom_fields", customFields.getValues());

		return new AsanaDataMap(task);
	}

	private List<Field<?>> getCustomChangedFields(ArtifactDelta delta) {
		return delta.getChangedFields().stream()
				.filter(AsanaCustomFieldsRetriever::isCustomField)
				.collect(Collectors.toList());
	}

	private void updateProjectsAndSections(ArtifactDelta delta) {
		if (hasFieldChanged(delta, AsanaFieldTemplates.PROJECTS_AND_SECTIONS)) {
			// Projects of removed entries are dropped first, then the task is added to the section
			// of each current entry.
			removeProjects(delta);
			updateSections(delta);
		}
	}

	private void removeProjects(ArtifactDelta delta) {
		Field<List<ValueWithLabel>> projectsAndSectionsField = 
				delta.toArtifact().getSchema().getFieldChecked(AsanaFieldTemplates.PROJECTS_AND_SECTIONS);
		
		AsanaValueWithLabelsDelta projectsAndSectionsDelta = 
				AsanaValueWithLabelsDelta.from(delta, projectsAndSectionsField); 
		
		// Each removed entry carries its project gid in the "projectGid" property, and one
		// removeProject POST is sent per removed entry.
		projectsAndSectionsDelta.getRemovedValues().stream()
				.map(vwl -> vwl.getProperty("projectGid"))
				.forEach(removeProject());
	}

	private Consumer<String> removeProject() {
		return projectGid ->
				restClient.createPost("/tasks/{#gid}/removeProject").execute(Void.class, AsanaDataMap.of("project", projectGid));
	}

	private void updateSections(ArtifactDelta delta) {
		// The task gid is read from the artifact because the section endpoint takes the section in
		// its path and the task in its body.
		String taskGid = delta.toArtifact().getAttributeChecked(AsanaFieldTemplates.GID);
		
		if (hasFieldChanged(delta, AsanaFieldTemplates.PROJECTS_AND_SECTIONS)) {
			// Every current entry is posted, not only the new ones, so entries that did not change
			// are sent again.
			delta.toArtifact().getAttributeChecked(AsanaFieldTemplates.PROJECTS_AND_SECTIONS).stream()
					.map(vwl -> vwl.getProperty("sectionGid"))
					.forEach(addTaskToSection(taskGid));
		}
	}

	private Consumer<String> addTaskToSection(String taskGid) {
		return sectionGid ->
				restClient.createPost("/sections/{sectionGid}/addTask", sectionGid).execute(Void.class, AsanaDataMap.of("task", taskGid));
	}

	private void updateFollowers(ArtifactDelta delta) {
		// Removals are posted before additions, and each call is sent only when its follower list
		// is non-empty.
		if (delta.getChangedFields().contains(AsanaTaskFields.FOLLOWERS)) {
			PersonHandlesDelta followersDelta = delta.getPersonHandlesDelta(AsanaTaskFields.FOLLOWERS);
			AsanaDataFollowers removedFollowers = new AsanaDataFollowers(followersDelta.getRemovedValues());
			if (removedFollowers.isNotEmpty()) {
				restClient.createPost("/tasks/{#gid}/removeFollowers")
						.execute(Void.class, removedFollowers);
			}
			AsanaDataFollowers addedFollowers = new AsanaDataFollowers(followersDelta.getNewValues());
			if (addedFollowers.isNotEmpty()) {
				restClient.createPost("/tasks/{#gid}/addFollowers")
						.execute(Void.class, addedFollowers);
			}
		}
	}

	private void updateParent(ArtifactDelta delta) {
		if (hasFieldChanged(delta, ArtifactFields.PARENT_ARTIFACT)) {
			ArtifactLink parent = delta.toArtifact().getAttribute(ArtifactFields.PARENT_ARTIFACT);
			// A cleared parent leads to a setParent call with a null "parent" value.
			String parentId = parent == null ? null :
					parent.getTarget().getAttributeChecked(AsanaFieldTemplates.GID);
			AsanaDataMap payload = AsanaDataMap.of("parent", parentId);
			restClient.createPost("/tasks/{#gid}/setParent").execute(Void.class, payload);
		}
	}

	private void postNewComments(ArtifactDelta delta) {
		if (hasFieldChanged(delta, ArtifactFields.COMMENTS)) {
			// Only new comments are posted; edited or deleted comments in the delta are not sent.
			delta.getCommentsDelta().getNewComments().forEach(comment -> postComment(comment));
		}
	}

	private void postComment(Comment comment) {
		ToModelValueConversion conversion = conversions.forEntity(comment);
		Map<String, Object> data = new HashMap<>();
		// Each field of the comment's own schema becomes a payload key by identity, with its value
		// converted to String.
		comment.getSchema().getFields().forEach(f -> data.put(f.getIdentity(), 
				conversion.convertValueOf(f).to(String.class)));
		
		AsanaDataMap payload = new AsanaDataMap(data);
		restClient.createPost("/tasks/{#gid}/stories").execute(Void.class, payload);
	}

	private void updateTags(ArtifactDelta delta) {
		if (delta.getChangedFields().contains(AsanaTaskFields.TAGS)) {
			AsanaValueWithLabelsDelta tagsDelta = AsanaValueWithLabelsDelta.from(delta, AsanaTaskFields.TAGS);
			tagsDelta.getRemovedValues().forEach(removeTag());
			// Removals run before additions, and each new tag passes through createTagIfNeeded, so
			// an unknown label is created first and its new id is added.
			tagsDelta.getNewValues().stream().map(createTagIfNeeded(delta)).forEach(addTag());
		}
	}

	private Function<ValueWithLabel, ValueWithLabel> createTagIfNeeded(ArtifactDelta delta) {
		// A new creator is built for each tag, so the TAGS options are looked up once per added
		// tag.
		return addedTag -> new AsanaTagCreator(delta.toArtifact(), optionsProvider, restClient).createTagIfNeeded(addedTag);
	}

	private Consumer<ValueWithLabel> removeTag() {
		return removedTag ->
				restClient.createPost("/tasks/{#gid}/removeTag").execute(Void.class, AsanaDataMap.of("tag", removedTag.getId()));
	}

	private Consumer<ValueWithLabel> addTag() {
		return addedTag ->
				restClient.createPost("/tasks/{#gid}/addTag")
						.execute(Void.class, AsanaDataMap.of("tag", addedTag.getId()));
	}

	/**
	 * This is true when at least one changed field was built from the template, which lets it
	 * match fields that are per-instance of a template.
	 */
	private boolean hasFieldChanged(ArtifactDelta delta, FieldTemplate<?> fieldTemplate) {
		return FieldIterable.from(delta.getChangedFields())
				.fieldTemplate(fieldTemplate)
				.iterator().hasNext();
	}

}
