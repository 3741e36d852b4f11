/*
 * Turns one REST attachment record into a list of at most one Attachment entity. Records without
 * attachment metadata, or with an empty size or filename, yield an empty list. Otherwise a fresh
 * builder is filled field by field through the injected conversions. When the repository has an
 * attachment gateway configured, the stored location is rewritten onto it.
 */
package com.selvovo.connector.bmc.remedy.rest.attachment;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.bmc.remedy.repository.RemedyRepositorySchema;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestAttachment;

import java.net.URI;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts a {@link RemedyRestAttachment} into a {@link List} of {@link Attachment}s
 */
public class RemedyRestAttachmentConverter implements ToEntityValueConverter<RemedyRestAttachment, List<Attachment>> {

	@Inject
	private Conversions conversions;

	@Inject
	private AttachmentBuilder attachmentBuilder;

	@Inject
	private ArtifactRepository repository;

	private final static Logger LOGGER = LoggerFactory.getLogger(RemedyRestAttachmentConverter.class);

	@Override
	@Nullable
	public List<Attachment> toEntityValue(Entity aToEntity, Field<List<Attachment>> aField, RemedyRestAttachment aValue) {
		// Returning an empty, mutable list instead of null lets callers treat a work info entry
		// without a file as having no attachments.
		if (!aValue.hasAttachmentMetadata()) {
			return Lists.newArrayList();
		}

		String size = aValue.getFileSize();
		String filename = aValue.getFilename();

		// Both values are checked with isNullOrEmpty, so an empty string counts as missing. Such
		// entries are only logged at trace level.
		if (Strings.isNullOrEmpty(size) || Strings.isNullOrEmpty(filename)) {
			LOGGER.trace(
					"An attachment entry was found and skipped as size and/or filename was invalid. size: {}, filename:{}",
					size, filename);
			return Lists.newArrayList();
		}
		return Lists.newArrayList(convertAttachment(aValue));
	}

	private Attachment convertAttachment(RemedyRestAttachment aEntry) {
		// Fills a new empty builder obtained from the injected one, rather than filling the
		// injected builder directly.
		AttachmentBuilder attachmentBuilder = this.attachmentBuilder.newEmptyBuilder();
		ToEntityValueConversion attachmentConversion = conversions.forEntity(attachmentBuilder);

		attachmentConversion.convert(aEntry.getCreatedDate()).applyTo(AttachmentFields.CREATED);
		attachmentConversion.convert(aEntry.getSubmitter()).applyTo(AttachmentFields.CREATOR);
		attachmentConversion.convert(aEntry.getAttachmentId()).applyTo(AttachmentFields.ID);
		attachmentConversion.convert(aEntry.getFileSize()).applyTo(AttachmentFields.SIZE);
		attachmentConversion.convert(aEntry.getFilename()).applyTo(AttachmentFields.FILENAME);
		attachmentConversion.convert(getAttachmentLocation(aEntry)).applyTo(AttachmentFields.LOCATION);
		return attachmentBuilder.create();
	}

	@VisibleForTesting
	@Nullable
	String getAttachmentLocation(RemedyRestAttachment aEntry) {
		// When a gateway location is configured, replace server name in attachment location by the gateway location
		if (repository.getAttribute(RemedyRepositorySchema.ATTACHMENT_GATEWAY_LOCATION) != null) {
			// Only the raw path of the original location is kept, so its scheme, host, port and
			// any query string are replaced by the gateway location. For example, a location path
			// of /api/x/attach becomes the gateway location followed by /x/attach.
			String attachmentLocation = repository
					.getAttributeChecked(RemedyRepositorySchema.ATTACHMENT_GATEWAY_LOCATION).toASCIIString();
			String rawPath = removeApiPrefix(URI.create(aEntry.getLocation()).getRawPath());
			return URI.create(attachmentLocation + rawPath).toString();
		} else {
			return aEntry.getLocation();
		}
	}

	/**
	 * Strips a single leading /api only; paths that do not start with it pass through unchanged.
	 */
	private String removeApiPrefix(String aRawPath) {
		return aRawPath.replaceFirst("^/api", "");
	}

}
