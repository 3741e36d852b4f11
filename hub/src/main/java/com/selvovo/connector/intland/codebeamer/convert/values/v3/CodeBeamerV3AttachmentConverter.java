/*
 * Builds an attachment entity from a v3 attachment record by applying each source property to the
 * injected attachment builder through the conversion service, then creating it. Two values depend
 * on the owning entity's formatted id. The id is rewritten into the v1 path form, while the raw v3
 * id goes to a separate schema field. The location is a content URI under the repository's
 * normalized location and the v3 base path.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.AttachmentBuilder;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Attachment;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerRestClientConfigurator;
import com.selvovo.connector.intland.codebeamer.schema.v3.CodeBeamerV3AttachmentSchema;

import java.net.URI;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3AttachmentConverter implements ToEntityValueConverter<CodeBeamerV3Attachment, Attachment> {

	@Inject
	private AttachmentBuilder attachmentBuilder;
	@Inject
	private ArtifactRepository repository;
	@Inject
	private Conversions conversions;

	@Override
	@Nullable
	public Attachment toEntityValue(Entity entity, Field<Attachment> field, CodeBeamerV3Attachment codeBeamerAttachment) {

		ToEntityValueConversion conversion = conversions.forEntity(attachmentBuilder);
		conversion.convert(codeBeamerAttachment.getCreatedDate()).applyTo(AttachmentFields.CREATED);
		conversion.convert(codeBeamerAttachment.getCreator()).applyTo(AttachmentFields.CREATOR);

		// Note: "id" is kept in v1 format; the v3 id is stored separately
		conversion.convert(getV1AttachmentID(codeBeamerAttachment.getId(), entity)).applyTo(AttachmentFields.ID);

		conversion.convert(codeBeamerAttachment.getId()).applyTo(CodeBeamerV3AttachmentSchema.V3_ID);
		conversion.convert(codeBeamerAttachment.getFileName()).applyTo(AttachmentFields.FILENAME);
		conversion.convert(codeBeamerAttachment.getSize()).applyTo(AttachmentFields.SIZE);
		// The location is the repository location, then the base path, then the item and
		// attachment segments, ending in /content.
		conversion.convert(getLocationUri(codeBeamerAttachment, entity)).applyTo(AttachmentFields.LOCATION);

		return attachmentBuilder.create();
	}

	private String getV1AttachmentID(String attachmentId, Entity entity) {
		String itemId = entity.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		// Placeholders are filled in array order, so item 42 and attachment 7 give
		// "/item/42/attachment/7".
		return UriUtil.replacePathSegments("/item/{itemId}/attachment/{attachmentId}", new Object[] { itemId,
				attachmentId });
	}

	private URI getLocationUri(CodeBeamerV3Attachment attachment, Entity entity) {
		String repoLocation = repository.getNormalizedLocation().toASCIIString();
		String basePath = CodeBeamerRestClientConfigurator.getV3BasePath();
		String itemId = entity.getAttributeChecked(ArtifactFields.FORMATTED_ID);
		// Only the repository location and base path placeholders are marked :unencoded. The item
		// and attachment ids fill the later segments without that marker.
		String encodedUri = UriUtil
				.replacePathSegments(
						"{repositoryLocation:unencoded}{basePath:unencoded}/items/{itemId}/attachments/{attachmentId}/content",
						new Object[] { repoLocation, basePath, itemId, attachment.getId() });
		// URI.create throws IllegalArgumentException if the filled template is not a valid URI.
		return URI.create(encodedUri);
	}

}
