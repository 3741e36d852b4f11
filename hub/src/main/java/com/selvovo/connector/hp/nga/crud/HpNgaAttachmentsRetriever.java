/*
 * Fills the attachments field of an already converted working copy. fetchAndConvert does something
 * only when the field profile asks for attachments and the payload's has-attachments flag is not
 * false. It then requests every page of attachments in the working copy's project, ordered by last
 * modification. The selected fields are the attachment schema's fields that are not marked
 * synthetic. The returned entities are converted and applied to ATTACHMENTS.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Fetch and convert the attachments field
 */
public class HpNgaAttachmentsRetriever extends HpNgaFieldValueRetriever {

	/**
	 * Holds the already-fetched entity, read here only for its has-attachments flag.
	 */
	private final HpNgaEntity payload;
	private final ArtifactService service;
	private final ArtifactSchemaScope scope;

	public HpNgaAttachmentsRetriever(ArtifactWorkingCopy convertedWorkingCopy,
			ArtifactFieldProfile artifactFieldProfile, HpNgaEntity payload, ArtifactService service,
			ArtifactSchemaScope scope) {
		super(convertedWorkingCopy, artifactFieldProfile);
		this.payload = payload;
		this.service = service;
		this.scope = scope;
	}

	@Override
	public void fetchAndConvert(RestClient client, Conversions conversions) {
		if (artifactFieldProfile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			Boolean hasAttachments = payload.getHasAttachments();
			// A null flag counts as unknown, so the request is still made. Only an explicit false
			// skips it.
			if (hasAttachments == null || hasAttachments) {
				ToEntityValueConversion conversion = conversions.forEntity(convertedWorkingCopy);
				// The workspace in the URL is taken from the converted copy's PROJECT attribute.
				ValueWithLabel currentWorkspace = convertedWorkingCopy
						.getAttributeChecked(ArtifactFields.PROJECT);
				conversion.convert(fetchAttachmentModels(currentWorkspace, client)).applyTo(ArtifactFields.ATTACHMENTS);
			}
		}
	}

	private List<HpNgaEntity> fetchAttachmentModels(ValueWithLabel currentWorkspace, RestClient client) {
		// The {#sharedSpace} and {#queryByOwnerId} placeholders stay unresolved in this string and
		// are handed to the pagination strategy and paged GET as they are.
		HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(
				"/api/shared_spaces/{#sharedSpace}/workspaces/" + currentWorkspace.getId()
						+ "/attachments?query={#queryByOwnerId}&order_by=last_modified&fields="
						+ getAttachmentFieldsToRetrieve());
		// The paged call collects each page's entities through getEntities into one list.
		return client.doGetPaged(strategy.getPath(), HpNgaEntityCollection.class, strategy,
				HpNgaEntityCollection::getEntities);
	}

	private String getAttachmentFieldsToRetrieve() {
		// Schema fields id, name and size, none synthetic, yield "id,name,size". A schema with no
		// such fields leaves the fields parameter empty.
		Schema attachmentSchema = service.getAttachmentSchema(scope);
		return attachmentSchema.getFields().stream()
				.filter(field -> !field.hasProperty(HpNgaFieldProperties.PROP_IS_SYNTHETIC)).map(Field::getIdentity)
				.collect(Collectors.joining(","));
	}
}
