/*
 * Registers the converters that translate between raw iRise REST values and the hub's entity
 * types. Strings become dates, person handles, artifact links and web links, and go back again.
 * iRise attachments and comments become entities, and attachments go back as their id strings.
 * configure passes each converter class to the ValueConversionConfiguration. Each converter gets
 * its builders, repository, service and Conversions through @Inject fields. The comment converter
 * relies on the others, because it sends every raw field through Conversions.
 */
package com.selvovo.connector.irise;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.connector.irise.model.IRiseAttachment;
import com.selvovo.connector.irise.model.IRiseCommentModel;
import com.selvovo.connector.irise.model.IRiseCommentResponse;
import com.selvovo.connector.irise.schema.IRiseArtifactHandleSchema;
import com.selvovo.connector.irise.schema.IRiseAttachmentSchema;
import com.selvovo.connector.irise.schema.IRiseCommentFields;
import com.selvovo.connector.irise.schema.IRiseListTypeOptionsOperation;

import java.net.URI;
import java.util.Date;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configurator for value conversions between REST objects and the iRise object model.
 */

public class IRiseValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		// Converters are registered by class, not by instance. The Bidirectional ones cover both
		// directions, and the last three cover only one.
		configurable.registerConverter(BidirectionalDateConverter.class);
		configurable.registerConverter(BidirectionalPersonHandleConverter.class);
		configurable.registerConverter(BidirectionalArtifactLinkConverter.class);
		configurable.registerConverter(BidirectionalWebLinkConverter.class);
		configurable.registerConverter(AttachmentToStringConverter.class);
		configurable.registerConverter(IRiseAttachmentToAttachmentConverter.class);
		configurable.registerConverter(IRiseCommentToCommentConverter.class);
	}

	/**
	 * Turns an iRise comment model into a Comment entity by copying the wrapped response's fields,
	 * plus the parent id that the model carries.
	 */
	private static class IRiseCommentToCommentConverter implements
			ToEntityValueConverter<IRiseCommentModel, Comment> {

		@Inject
		private Conversions conversions;
		@Inject
		private CommentBuilder commentBuilder;

		@Nullable
		@Override
		public Comment toEntityValue(Entity entity, Field<Comment> field,
				IRiseCommentModel value) {
			return getCommentBuilder(value).create();
		}

		/**
		 * Starts from a fresh empty builder on each call, so fields from an earlier comment cannot
		 * carry over. Each raw value goes through Conversions, so the registered converter for the
		 * target field's type produces it.
		 */
		private CommentBuilder getCommentBuilder(IRiseCommentModel comment) {
			IRiseCommentResponse payload = comment.getComment();
			CommentBuilder builder = commentBuilder.newEmptyBuilder();
			ToEntityValueConversion forEntityConversions = conversions.forEntity(builder);
			forEntityConversions.convert(payload.getId()).applyTo(IRiseCommentFields.ID);
			forEntityConversions.convert(payload.getText()).applyTo(IRiseCommentFields.TEXT);
			forEntityConversions.convert(payload.getCreatedTime()).applyTo(IRiseCommentFields.CREATED);
			forEntityConversions.convert(payload.getCreator()).applyTo(IRiseCommentFields.CREATOR);
			forEntityConversions.convert(payload.getModifiedTime()).applyTo(IRiseCommentFields.MODIFIED);
			// IN_REPLY_TO comes from the wrapping model, not the payload. For flattened replies,
			// the retriever fills it with the parent comment's id.
			forEntityConversions.convert(comment.getInReplyTo()).applyTo(IRiseCommentFields.IN_REPLY_TO);
			return builder;
		}
	}

	/**
	 * Builds an Attachment entity from an iRise attachment. It takes the id from the end of the
	 * URI and makes the URI absolute by prefixing the repository base path.
	 */
	private static class IRiseAttachmentToAttachmentConverter implements
			ToEntityValueConverter<IRiseAttachment, Attachment> {

		@Inject
		private AttachmentBuilder builder;
		@Inject
		private ArtifactRepository repository;
		@Inject
		private Conversions conversions;

		@Nullable
		@Override
		public Attachment toEntityValue(Entity entity, Field<Attachment> field, IRiseAttachment value) {
			ToEntityValueConversion conversion = conversions.forEntity(builder);
			// A null URI makes checkNotNull throw NullPointerException before any field is set.
			conversion.convert(uriToId(Preconditions.checkNotNull(value.getUri())))
					.applyTo(IRiseAttachmentSchema.ATTACHMENT_ID);
			conversion.convert(value.getName()).applyTo(IRiseAttachmentSchema.ATTACHMENT_NAME);
			conversion.convert(getRepositoryBasePath() + value.getUri()).applyTo(IRiseAttachmentSchema.ATTACHMENT_URI);
			return builder.create();
		}

		/**
		 * Returns the text after the last "attachments/", so "ds/attachments/42" gives "42". If
		 * the segment is absent, lastIndexOf gives -1 and the substring starts at index 11. A URI
		 * shorter than 11 characters then throws StringIndexOutOfBoundsException.
		 */
		private String uriToId(String uri) {
			String uriSectionAttachments = "attachments/";
			return uri.substring(uri.lastIndexOf(uriSectionAttachments) + uriSectionAttachments.length());
		}

		private String getRepositoryBasePath() {
			String repositoryLocation = repository.getNormalizedLocation().toASCIIString();
			Preconditions.checkState(repositoryLocation.endsWith("/iRise/ds"));
			return repositoryLocation.substring(0, repositoryLocation.length() - "/ds".length());
		}
	}

	/**
	 * Only the model direction exists here: an Attachment is sent as its ATTACHMENT_ID, the same
	 * id that the converter above takes from the URI.
	 */
	private static class AttachmentToStringConverter implements ToModelValueConverter<Attachment, String> {

		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<Attachment> field, Attachment value) {
			return value.getAttributeChecked(IRiseAttachmentSchema.ATTACHMENT_ID);
		}
	}

	private static class BidirectionalWebLinkConverter implements ToEntityValueConverter<String, WebLink>,
			ToModelValueConverter<WebLink, String> {
		@Inject
		private WebLinkBuilder builder;

		@Nullable
		@Override
		public WebLink toEntityValue(Entity entity, Field<WebLink> field, String value) {
			// URI.create throws IllegalArgumentException on a malformed string.
			builder.setLocation(URI.create(value));
			return builder.create();
		}

		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<WebLink> field, WebLink value) {
			URI location = value.getLocation();
			// A link without a location is sent as an empty string rather than null.
			return location == null ? "" : location.toString();
		}
	}

	/**
	 * Dates travel as decimal strings of milliseconds since the epoch, so "0" and January 1, 1970
	 * UTC map to each other.
	 */
	private static class BidirectionalDateConverter implements ToEntityValueConverter<String, Date>,
			ToModelValueConverter<Date, String> {

		@Nullable
		@Override
		public Date toEntityValue(Entity entity, Field<Date> field, String value) {
			// An empty string means no date and yields null. Any other non-numeric text makes
			// Long.parseLong throw NumberFormatException.
			return value.isEmpty() ? null : new Date(Long.parseLong(value));
		}

		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<Date> field, Date value) {
			return Long.toString(value.getTime());
		}
	}

	private static class BidirectionalPersonHandleConverter implements ToEntityValueConverter<String, PersonHandle>,
			ToModelValueConverter<PersonHandle, String> {

		@Inject
		private PersonHandleBuilder handleBuilder;
		@Inject
		private Conversions conversions;

		@Nullable
		@Override
		public PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, String value) {
			// An empty string means no person and yields null instead of a handle with an empty
			// id.
			if (value.isEmpty()) {
				return null;
			}
			// A person handle carries only PersonFields.ID, which is also the single value read
			// back in toModelValue.
			conversions.forEntity(handleBuilder).convert(value).applyTo(PersonFields.ID);
			return handleBuilder.create();
		}

		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<PersonHandle> field, PersonHandle value) {
			return value.getAttributeChecked(PersonFields.ID);
		}
	}

	private static class BidirectionalArtifactLinkConverter implements ToEntityValueConverter<String, ArtifactLink>,
			ToModelValueConverter<ArtifactLink, String> {

		@Inject
		private ArtifactService service;
		@Inject
		private Conversions conversions;

		@Nullable
		@Override
		public ArtifactLink toEntityValue(Entity entity, Field<ArtifactLink> field, String value) {
			if (value.isEmpty()) {
				return null;
			}
			// The cast requires the entity to be an ArtifactWorkingCopy, or it throws
			// ClassCastException. The target handle takes its connector, repository and PROJECT
			// from that working copy, so a link always points into the same project.
			ArtifactWorkingCopy workingCopy = (ArtifactWorkingCopy) entity;
			ArtifactHandleBuilder builder = ArtifactHandle.builder(service.getConnector(),
					workingCopy.getRepositoryHandle());
			builder.setAttribute(IRiseFields.PROJECT,
					workingCopy.getAttributeChecked(IRiseFields.PROJECT));
			conversions.forEntity(builder).convert(value).applyTo(IRiseFields.KEY);
			// The link type is chosen by the field being filled: CHAPTER gives a chapter link, and
			// every other field gives a requirement link.
			if (field.equals(IRiseFields.CHAPTER)) {
				builder.setAttribute(IRiseFields.TYPE, IRiseListTypeOptionsOperation.CHAPTER);
			} else {
				builder.setAttribute(IRiseFields.TYPE, IRiseListTypeOptionsOperation.REQUIREMENT);
			}
			return ArtifactLink.create(builder.create());
		}

		@Nullable
		@Override
		public String toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
			ArtifactHandle linkHandle = value.getTarget();
			ToModelValueConversion conversion = conversions.forEntity(linkHandle);
			try {
				// The retrieved artifact is discarded; the call only checks that the target
				// exists. The key is then read from the handle. A missing target is rethrown as
				// LinkedArtifactNotFoundException, which carries the handle.
				service.retrieveArtifact(linkHandle);
				return conversion.convertValueOf(IRiseArtifactHandleSchema.KEY).to(String.class);
			} catch (ArtifactNotFoundException e) {
				throw new LinkedArtifactNotFoundException(linkHandle, "link not found", e);
			}
		}
	}
}
