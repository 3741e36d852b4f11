/*
 * Declares the schema fields of an Asana task and a marker that keeps some of them out of the task
 * update payload. Fields that callers use unchanged are shared static constants. Workspace,
 * resource type, formatted ID, name and the project fields are returned as builders, so each
 * caller can add settings and then call create() itself. Fields map either to generic artifact
 * templates or to Asana-specific ones. Static fields are initialized in textual order, so a
 * constant must be declared before any constant that refers to it.
 */
package com.selvovo.connector.asana.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.model.AsanaResourceType;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

public class AsanaTaskFields {

	/**
	 * Declared first because later static initializers pass it to property(); fields carrying it
	 * are left out of the task update payload.
	 */
	static final FieldPropertyKey<Boolean> PROPERTY_NOT_PART_OF_TASK_UPDATE_PAYLOAD = FieldPropertyKey
			.booleanProperty("notPartOfTaskUpdatePayload");

	/**
	 * Returns false for any field where hasProperty reports the marker; every field shown here
	 * that carries the marker sets it to true.
	 */
	public static boolean isPartOfTaskUpdatePayload(Field<?> field) {
		return !field.hasProperty(PROPERTY_NOT_PART_OF_TASK_UPDATE_PAYLOAD);
	}

	/**
	 * Required and read-only gid field, created once and shared.
	 */
	static final Field<String> GID = Fields.newStringField()
			.mapsTo(AsanaFieldTemplates.GID)
			.required()
			.readOnly()
			.create();

	public static final ValueWithLabelFieldBuilder workspace() {
		return Fields.newValueWithLabelField()
				.mapsTo(AsanaFieldTemplates.WORKSPACE)
				.required();
	}

	/**
	 * Maps Asana's resource_type onto the generic artifact type, which PARENT and SUBTASKS require
	 * to equal the name of the task constant.
	 */
	public static final ValueWithLabelFieldBuilder resourceType() {
		return Fields.newValueWithLabelField()
				.identity("resource_type")
				.mapsTo(ArtifactFields.TYPE)
				.required();
	}

	public static StringFieldBuilder formattedId() {
		return Fields.newStringField()
				.mapsTo(ArtifactFields.FORMATTED_ID)
				.required();
	}

	/**
	 * The limit counts UTF-8 bytes, not characters: 65400 ASCII letters fit, but only 32700
	 * two-byte characters such as é. Unlike formattedId, this builder adds no required().
	 */
	public static StringFieldBuilder name() {
		return Fields.newStringField()
				.identity("name")
				.label("Name")
				.mapsTo(ArtifactFields.SUMMARY)
				.withLineBreaks()
				.maxLengthInBytes(65400, StandardCharsets.UTF_8);
	}

	/**
	 * Notes are exchanged as Asana HTML markup under html_notes, with the same 65400-byte UTF-8
	 * cap as the name.
	 */
	static final Field<RichText> NOTES = Fields.newRichTextField()
			.identity("html_notes")
			.label("Notes")
			.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION)
			.mediaType(AsanaHtmlMarkupLanguageProvider.MEDIA_TYPE_ASANA_HTML)
			.maxLengthInBytes(65400, StandardCharsets.UTF_8).create();

	/**
	 * Takes the already created workspace field so the project choices can be declared as
	 * depending on it.
	 */
	static final ValueWithLabelCollectionFieldBuilder projects(Field<ValueWithLabel> workspace) {
		return Fields.newMultiValueWithLabelField()
				.mapsTo(AsanaFieldTemplates.PROJECTS)
				.dependsOn(workspace);
	}

	/**
	 * Same workspace dependency as projects, but marked so that its value is left out of the task
	 * update payload.
	 */
	static final ValueWithLabelCollectionFieldBuilder projectsAndSections(Field<ValueWithLabel> workspace) {
		return Fields.newMultiValueWithLabelField()
				.mapsTo(AsanaFieldTemplates.PROJECTS_AND_SECTIONS)
				.property(PROPERTY_NOT_PART_OF_TASK_UPDATE_PAYLOAD, true)
				.dependsOn(workspace);
	}

	/**
	 * Values earlier than the ISO-8601 date 100-01-01 fall below the minimum.
	 */
	static final Field<Date> DUE_AT = Fields.newDateTimeField()
			.identity("due_at")
			.label("Due date and time")
			.mapsTo(ArtifactFields.DUE)
			.minValue(DateTimeFieldBuilder.newIso8601DateTime("100-01-01"))
			.create();

	public static final Field<Date> DUE_ON = Fields.newDateField()
			.identity("due_on")
			.label("Due date")
			.readOnly()
			.create();

	static final Field<PersonHandle> ASSIGNEE = Fields.newPersonHandleField()
			.mapsTo(ArtifactFields.ASSIGNEE)
			.create();

	public static final Field<List<PersonHandle>> FOLLOWERS = Fields.newMultiPersonHandleField()
			.identity("followers")
			.label("Collaborators")
			.property(AsanaTaskFields.PROPERTY_NOT_PART_OF_TASK_UPDATE_PAYLOAD, true)
			.create();

	/**
	 * A parent link may only target artifacts whose generic type equals
	 * AsanaResourceType.task.name(), and it is excluded from the update payload.
	 */
	static final Field<ArtifactLink> PARENT = Fields.newArtifactLinkField()
			.identity("parent")
			.label("Parent")
			.mapsTo(ArtifactFields.PARENT_ARTIFACT)
			.requiresTargetAttributeValue(ArtifactFields.TYPE, AsanaResourceType.task.name())
			.property(AsanaTaskFields.PROPERTY_NOT_PART_OF_TASK_UPDATE_PAYLOAD, true)
			.create();

	public static final Field<List<ArtifactLink>> SUBTASKS = Fields.newMultiValueArtifactLinkField()
			.identity("subtasks")
			.label("Subtasks")
			.semantics(StandardFieldSemantics.CHILD_ARTIFACTS)
			.requiresTargetAttributeValue(ArtifactFields.TYPE, AsanaResourceType.task.name())
			.readOnly()
			.create();

	public static final Field<Boolean> COMPLETED = Fields.newBooleanField()
			.mapsTo(ArtifactFields.CLOSED)
			.identity("completed")
			.label("Completed")
			.create();

	public static final Field<Date> COMPLETED_AT = Fields.newDateTimeField()
			.mapsTo(ArtifactFields.COMPLETED)
			.identity("complete_at")
			.label("Completed date")
			.readOnly()
			.create();

	public static final Field<Boolean> LIKED = Fields.newBooleanField()
			.identity("liked")
			.label("Liked")
			.create();

	public static final Field<List<PersonHandle>> LIKES = Fields.newMultiPersonHandleField()
			.identity("likes")
			.label("Likes")
			.readOnly()
			.create();

	public static final Field<Long> NUM_LIKES = Fields.newLongField()
			.identity("num_likes")
			.label("Number of likes")
			.description("The number of users who have liked this task.")
			.readOnly()
			.create();

	/**
	 * Tags may take values the field does not yet offer; like FOLLOWERS and PARENT, they are
	 * excluded from the update payload.
	 */
	public static final Field<List<ValueWithLabel>> TAGS = Fields.newMultiValueWithLabelField()
			.identity("tags")
			.label("Tags")
			.acceptsNewValues()
			.property(AsanaTaskFields.PROPERTY_NOT_PART_OF_TASK_UPDATE_PAYLOAD, true)
			.create();

	/**
	 * Must stay declared after DUE_AT, because dependsOn reads DUE_AT during static initialization
	 * and would receive null otherwise. It must also fall before the generic due value.
	 */
	public static final Field<Date> START_AT = Fields.newDateTimeField()
			.identity("start_at")
			.label("Start date and time")
			.before(ArtifactFields.DUE)
			.dependsOn(DUE_AT)
			.minValue(DateTimeFieldBuilder.newIso8601DateTime("100-01-01"))
			.create();

	public static final Field<Date> START_ON = Fields.newDateField()
			.identity("start_on")
			.label("Start date")
			.readOnly()
			.create();

}
