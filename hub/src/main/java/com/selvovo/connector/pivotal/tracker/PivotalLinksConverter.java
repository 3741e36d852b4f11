/*
 * Converts link values between Pivotal model objects and the artifact framework's link types, in
 * both directions. Toward the model, converters read the handle id of a linked artifact, either as
 * a plain string or, after a numeric check, as a matching epic label option. Toward the entity,
 * converters take a Pivotal id, a task id or a story object and pass it to createArtifactLink.
 * That method picks one of four artifact types and fills an injected handle builder with project,
 * type, id and parent story id. A separate converter builds web links for Google attachments.
 */
package com.selvovo.connector.pivotal.tracker;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.pivotal.tracker.model.PivotalCommonStory;
import com.selvovo.connector.pivotal.tracker.model.PivotalGoogleLink;
import com.selvovo.connector.pivotal.tracker.model.PivotalLabel;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;
import com.selvovo.connector.pivotal.tracker.schema.PivotalGoogleLinkSchema;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalLinksConverter {

	/**
	 * Returns the target's handle id unchanged, with no format check, for fields whose model value
	 * is a plain string id.
	 */
	protected static class ArtifactLinkToStringConverter implements ToModelValueConverter<ArtifactLink, String> {

		@Override
		@Nullable
		public String toModelValue(Entity type, Field<ArtifactLink> field, ArtifactLink value) {
			return value.getTarget().getAttribute(PivotalFields.HANDLE_ID);
		}
	}

	protected static class ArtifactLinkToPivotalLabelConverter implements
			ToModelValueConverter<ArtifactLink, PivotalLabel> {
		@Inject
		private ArtifactOptionsProvider optionsProvider;

		@Override
		@Nullable
		public PivotalLabel toModelValue(Entity type, Field<ArtifactLink> field, ArtifactLink value) {
			// Reads the handle id of the linked artifact; the parse below only rejects bad input,
			// and the option lookup still uses the original string, so "00123" passes but is
			// matched as "00123".
			String id = value.getTarget().getAttributeChecked(PivotalFields.HANDLE_ID);

			// Linked ids must be numeric
			try {
				Long.parseLong(id);
			} catch (NumberFormatException e) {
				// A non-numeric id such as "abc" ends the conversion with a link-not-found error
				// instead of producing a label.
				throw new LinkedArtifactNotFoundException("Invalid ID format", e);
			}

			// Only return a label when one carrying this Epic ID exists.
			ArtifactOptions artifactOptions = optionsProvider.getOptions(type,
					PivotalFields.INTERNAL_LABELS_FOR_EPICS);

			// Example: id "123" is matched against the Epic ID property of the options listed
			// under INTERNAL_LABELS_FOR_EPICS for this entity type; when none matches, null comes
			// back and no label is produced.
			if (artifactOptions.hasByProperty("Epic ID", id)) {
				ValueWithLabel labelOption = artifactOptions.getOrCreateByProperty("Epic ID", id);
				return setUpLabel(labelOption);
			} else {
				return null;
			}
		}

		/**
		 * Copies the option's label text as the name, its id as the label id and its Epic ID
		 * property as the epic id.
		 */
		private PivotalLabel setUpLabel(ValueWithLabel labelOption) {
			PivotalLabel label = new PivotalLabel();
			label.setName(labelOption.getLabel());
			label.setId(labelOption.getId());
			label.setEpicId(labelOption.getProperty("Epic ID"));
			return label;
		}
	}

	protected static class PivotalIdToArtifactLinkConverter implements ToEntityValueConverter<String, ArtifactLink> {
		@Inject
		private ArtifactHandleBuilder handleBuilder;

		@Override
		@Nullable
		public ArtifactLink toEntityValue(Entity type, Field<ArtifactLink> field, String value) {
			// By default the linked artifact takes the type id of the entity being converted, so
			// an id in a non-epic field links to an artifact of the same type as the current one.
			ValueWithLabel currentTypeValue = type.getAttributeChecked(PivotalFields.TYPE);
			String currentType = currentTypeValue.getId();
			if (field.equals(PivotalFields.EPICS)) {
				currentType = "epics"; // pivotal epics always have an epic artifact type.
			}
			return createArtifactLink(type, value, currentType, handleBuilder);
		}
	}
	
	protected static class PivotalCommonStoryToArtifactLinkConverter implements ToEntityValueConverter<PivotalCommonStory, ArtifactLink> {
		@Inject
		private ArtifactHandleBuilder handleBuilder;

		@Override
		@Nullable
		public ArtifactLink toEntityValue(Entity type, Field<ArtifactLink> field, PivotalCommonStory value) {

			String id = value.getId();
			String subType = value.getSubtype();

			// Both the id and the subtype must be present; when either is null, no link is
			// created.
			if (id == null || subType == null) {
				return null;
			}
			
			// A subtype of "release" forces the "releases" type; any other subtype uses the
			// object's kind, and a null kind makes checkNotNull throw a NullPointerException.
			String currentType = Objects.equals(subType, "release") ? "releases" : value.getKind();

			return createArtifactLink(type, Preconditions.checkNotNull(id), Preconditions.checkNotNull(currentType), handleBuilder);
		}
	}
	
	protected static class PivotalTaskIdToArtifactLinkConverter implements ToEntityValueConverter<Long, ArtifactLink> {
		@Inject
		private ArtifactHandleBuilder handleBuilder;
		
		@Override
		@Nullable
		public ArtifactLink toEntityValue(Entity type, Field<ArtifactLink> field, Long taskId) {
			// Example: task id 7 becomes handle id "7" with type "tasks"; createArtifactLink
			// records the working entity's ID as parent only when "tasks" matches the task type's
			// id.
			return createArtifactLink(type, taskId.toString(), "tasks", handleBuilder);
		}
	}
	
	/**
	 * Fills the injected builder with the project copied from the working entity, a type chosen by
	 * comparing linkedArtifactType with the epic, release and task type ids, the linked id, and a
	 * parent story id; all four attributes are set on every call.
	 */
	private static ArtifactLink createArtifactLink(Entity workingCopy, String linkedArtifactId, String linkedArtifactType, ArtifactHandleBuilder handleBuilder) {
		handleBuilder.setAttribute(PivotalFields.PROJECT, workingCopy.getAttributeChecked(PivotalFields.PROJECT));

		// Default parent story id, kept for every type except the task type.
		String parentStoryId = "-1";

		ValueWithLabel type;
		if (linkedArtifactType.equals(PivotalListFullTypeOptionsOperation.EPIC_TYPE.getId())) {
			type = PivotalListFullTypeOptionsOperation.EPIC_TYPE;
		} else if (linkedArtifactType.equals(PivotalListFullTypeOptionsOperation.RELEASE_TYPE.getId())) {
			type = PivotalListFullTypeOptionsOperation.RELEASE_TYPE;
		} else if (linkedArtifactType.equals(PivotalListFullTypeOptionsOperation.TASK_TYPE.getId())) {
			type = PivotalListFullTypeOptionsOperation.TASK_TYPE;
			parentStoryId = workingCopy.getAttribute(PivotalFields.ID);
		} else {
			// Any type string matching none of the three ids falls back to the story type.
			type = PivotalListFullTypeOptionsOperation.STORY_TYPE;
		}
		
		handleBuilder.setAttribute(PivotalFields.TYPE, type);
		handleBuilder.setAttribute(PivotalFields.HANDLE_ID, linkedArtifactId);
		// For linked entity, assigning from parent (current) artifact ID.
		handleBuilder.setAttribute(PivotalFields.PARENT_STORY_ID, parentStoryId);

		return ArtifactLink.create(handleBuilder.create());
	}

	protected static class GoogleAttachmentLinkConverter implements
			ToEntityValueConverter<PivotalGoogleLink, WebLink> {
		@Inject
		private Conversions conversions;
		@Inject
		private WebLinkBuilder weblinkBuilder;

		@Override
		@Nullable
		public WebLink toEntityValue(Entity type, Field<WebLink> field, PivotalGoogleLink value) {
			// Each call works on its own builder obtained from newEmptyBuilder rather than on the
			// injected builder directly.
			WebLinkBuilder builder = weblinkBuilder.newEmptyBuilder();
			ToEntityValueConversion forEntityBuilder = conversions.forEntity(builder);

			forEntityBuilder.convert(value.getId()).applyTo(PivotalGoogleLinkSchema.ID);
			// Title and link are converted explicitly to String before being applied; the id and
			// the person id are applied without an explicit target type.
			forEntityBuilder.convert(value.getTitle()).as(String.class).applyTo(PivotalGoogleLinkSchema.TITLE);
			forEntityBuilder.convert(value.getLink()).as(String.class).applyTo(PivotalGoogleLinkSchema.URL);
			forEntityBuilder.convert(value.getPersonId()).applyTo(PivotalGoogleLinkSchema.CREATOR);
			return builder.create();
		}
	}

}
