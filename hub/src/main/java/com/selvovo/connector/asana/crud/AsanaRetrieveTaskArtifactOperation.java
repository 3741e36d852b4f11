/*
 * Builds an artifact from a task read over REST. One GET fetches the task, and its workspace and
 * type, set on a scope, pick the schema for a new working copy. The task's standard and custom
 * fields are then converted into that copy. Further GETs for HTML notes, subtasks, stories and
 * attachments run only when the field profile asks for those fields. The scope must exist before
 * the working copy, and the working copy's schema is what resolves custom fields and the comments
 * field.
 */
package com.selvovo.connector.asana.crud;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.asana.model.AsanaCustomField;
import com.selvovo.connector.asana.model.AsanaData;
import com.selvovo.connector.asana.model.AsanaDataNamedResources;
import com.selvovo.connector.asana.model.AsanaNamedResource;
import com.selvovo.connector.asana.model.AsanaResource;
import com.selvovo.connector.asana.model.AsanaTask;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;
import com.selvovo.connector.asana.schema.AsanaTaskFields;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Retrieval operation for one task, using four injected collaborators; the field profile decides
 * which extra requests are made.
 */
public class AsanaRetrieveTaskArtifactOperation extends RetrieveArtifactOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private Conversions conversions;

	@Inject
	private ArtifactFieldProfile profile;

	@Inject
	private ArtifactService artifactService;

	@Override
	protected Artifact retrieveArtifact(ArtifactHandle instanceId) throws ArtifactNotFoundException {
		// No value is passed for {#gid} in this call, unlike {optFields} further down, so the task
		// path needs no argument here.
		AsanaData.AsanaDataTask restResponse = restClient.createGet("/tasks/{#gid}").execute(AsanaData.AsanaDataTask.class).getPayload();
		AsanaTask task = restResponse.getData();

		// The scope has to be built first because newArtifactWorkingCopy takes it, and every later
		// step resolves fields through the resulting schema.
		ArtifactSchemaScope scope = getArtifactSchemaScope(task);
		ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
		// This one conversion, bound to the working copy, is shared by every following step, so
		// each applyTo writes into the same copy that is returned.
		ToEntityValueConversion conversion = conversions.forEntity(workingCopy);

		convert(conversion, task);
		convertCustomFields(workingCopy, conversion, task.getCustomFields());
		// Each of these four steps may send its own GET, so a full retrieval with every field
		// profiled takes five requests.
		retrieveAndConvertHtmlNotes(conversion);
		retrieveAndConvertSubtasks(conversion);
		// The comment schema is derived from the working copy's COMMENTS field and is computed
		// even when the profile skips comments.
		retrieveAndConvertStories(conversion, getCommentSchema(scope, workingCopy));
		retrieveAndConvertAttachments(conversion, artifactService.getAttachmentSchema(scope));

		return workingCopy.toArtifact();
	}

	/**
	 * Only the workspace (the standard PROJECT) and TYPE are set here; together they choose the
	 * schema used for every later field.
	 */
	private ArtifactSchemaScope getArtifactSchemaScope(AsanaTask task) {
		// A separate conversion bound to the scope is used here, so these two values land on the
		// scope and not on the working copy.
		ArtifactSchemaScope scope = newArtifactSchemaScope();
		ToEntityValueConversion conversion = conversions.forEntity(scope);

		conversion.convert(task.getWorkspace()).applyTo(AsanaFieldTemplates.WORKSPACE);
		conversion.convert(task.getResourceType()).applyTo(ArtifactFields.TYPE);

		return scope;
	}

	private Schema getCommentSchema(ArtifactSchemaScope scope, ArtifactWorkingCopy workingCopy) {
		Field<List<Comment>> commentsField = workingCopy.getSchema().getFieldChecked(ArtifactFields.COMMENTS);
		return artifactService.getCommentSchema(scope, commentsField);
	}

	private void convert(ToEntityValueConversion conversion, AsanaTask task) {
		conversion.convert(task.getGid()).applyTo(AsanaFieldTemplates.GID);
		// The whole task, viewed as an AsanaResource, is converted for FORMATTED_ID instead of a
		// single property.
		conversion.convert(task).as(AsanaResource.class).applyTo(ArtifactFields.FORMATTED_ID);
		conversion.convert(task.getName()).applyTo(ArtifactFields.SUMMARY);
		conversion.convert(task.getProjects()).applyTo(AsanaFieldTemplates.PROJECTS);
		conversion.convert(task.getMemberships()).applyTo(AsanaFieldTemplates.PROJECTS_AND_SECTIONS);
		conversion.convert(task.getModifiedAt()).applyTo(ArtifactFields.MODIFIED);
		// The modification time is written both as MODIFIED and as REVISION, so any change to the
		// task gives a new revision value.
		conversion.convert(task.getModifiedAt()).applyTo(ArtifactFields.REVISION);
		conversion.convert(task.getPermalinkUrl()).applyTo(ArtifactFields.LOCATION);
		conversion.convert(task.getCreatedAt()).applyTo(ArtifactFields.CREATED);
		conversion.convert(task.getDueAt()).applyTo(ArtifactFields.DUE);
		conversion.convert(task.getDueOn()).applyTo(AsanaTaskFields.DUE_ON);
		conversion.convert(task.getAssignee()).applyTo(ArtifactFields.ASSIGNEE);
		conversion.convert(task.getFollowers()).applyTo(AsanaTaskFields.FOLLOWERS);
		conversion.convert(task.getParent()).applyTo(ArtifactFields.PARENT_ARTIFACT);
		// The completed flag goes to the Asana-specific COMPLETED field, while the completion
		// timestamp on the next line goes to the standard one.
		conversion.convert(task.isCompleted()).applyTo(AsanaTaskFields.COMPLETED);
		conversion.convert(task.getCompletedAt()).applyTo(ArtifactFields.COMPLETED);
		conversion.convert(task.isLiked()).applyTo(AsanaTaskFields.LIKED);
		conversion.convert(task.getLikes()).applyTo(AsanaTaskFields.LIKES);
		conversion.convert(task.getNumLikes()).applyTo(AsanaTaskFields.NUM_LIKES);
		conversion.convert(task.getTags()).applyTo(AsanaTaskFields.TAGS);
		conversion.convert(task.getStartAt()).applyTo(AsanaTaskFields.START_AT);
		conversion.convert(task.getStartOn()).applyTo(AsanaTaskFields.START_ON);
	}

	private void convertCustomFields(ArtifactWorkingCopy workingCopy, ToEntityValueConversion conversion,
			@Nullable List<AsanaCustomField> customFields) {
		// A null list leaves all custom fields unset; an entry whose gid has no field in the
		// schema is skipped without error.
		if (customFields != null) {
			for (AsanaCustomField customField : customFields) {
				// Custom fields are matched by schema field identity equal to the Asana gid.
				Field<?> field = workingCopy.getSchema().getFieldByIdentity(customField.getGid());
				if (field != null) {
					conversion.convert(customField).applyTo(field);
				}
			}
		}
	}

	private void retrieveAndConvertHtmlNotes(ToEntityValueConversion conversion) {
		if (profile.shouldRetrieve(ArtifactFields.RICH_TEXT_DESCRIPTION)) {
			// This is a second GET of the same task, limited to html_notes, sent only when the
			// rich-text description is wanted.
			AsanaData.AsanaDataTask response = restClient.createGet("/tasks/{#gid}?opt_fields=html_notes")
					.execute(AsanaData.AsanaDataTask.class).getPayload();
			conversion.convert(response.getData().getHtmlNotes()).applyTo(ArtifactFields.RICH_TEXT_DESCRIPTION);
		}
	}

	private void retrieveAndConvertSubtasks(ToEntityValueConversion conversion) {
		if (profile.shouldRetrieve(AsanaTaskFields.SUBTASKS)) {
			AsanaDataNamedResources response = restClient.createGet("/tasks/{#gid}/subtasks")
					.execute(AsanaDataNamedResources.class).getPayload();
			List<AsanaNamedResource> subtasks = response.getData();
			conversion.convert(subtasks).applyTo(AsanaTaskFields.SUBTASKS);
		}
	}

	private void retrieveAndConvertStories(ToEntityValueConversion conversion, Schema commentSchema) {
		if (profile.shouldRetrieve(ArtifactFields.COMMENTS)) {
			// The request asks only for the comment schema's fields: identities "text" and
			// "created_at" would give opt_fields=text,created_at.
			String optFields = commentSchema.getFields().stream().map(Field::getIdentity).collect(Collectors.joining(","));
			AsanaData.AsanaDataStories response = restClient.createGet("/tasks/{#gid}/stories?opt_fields={optFields}", optFields)
					.execute(AsanaData.AsanaDataStories.class).getPayload();
			List<Map<String, Object>> stories = response.getData();
			// Stories arrive as raw maps and are converted as a list of String-to-Object maps into
			// COMMENTS.
			conversion.convert(stories).asListOfMap(String.class, Object.class).applyTo(ArtifactFields.COMMENTS);
		}
	}

	private void retrieveAndConvertAttachments(ToEntityValueConversion conversion, Schema attachmentSchema) {
		if (profile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			// This is built the same way as for stories, but from the attachment schema's field
			// identities.
			String optFields = attachmentSchema.getFields().stream().map(Field::getIdentity).collect(Collectors.joining(","));
			AsanaData.AsanaDataAttachments response =
					restClient
							.createGet("/tasks/{#gid}/attachments?opt_fields={optFields}", optFields)
							.execute(AsanaData.AsanaDataAttachments.class).getPayload();
			List<Map<String, Object>> attachments = response.getData();
			conversion.convert(attachments).asListOfMap(String.class, Object.class).applyTo(ArtifactFields.ATTACHMENTS);
		}
	}

}
