/*
 * Fills the comments field of an already converted working copy. It follows the attachments
 * retriever: it acts only when the profile asks for comments and the payload's has-comments flag
 * is not false. The URL is the project's comment collection. It selects the comment schema's
 * non-synthetic fields, filters on the owner field for the parent entity type matching the working
 * copy's ID, and orders by creation time ascending. That URL drives a paged GET whose entities are
 * converted into COMMENTS.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.schema.HpNgaCommentSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.url.HpNgaOrderByDirection;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.text.MessageFormat;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Fetch and convert the comments field
 */
public class HpNgaCommentsRetriever extends HpNgaFieldValueRetriever {

	/**
	 * Consulted only for its has-comments flag.
	 */
	private final HpNgaEntity payload;
	private final ArtifactService service;
	private final ArtifactSchemaScope scope;

	public HpNgaCommentsRetriever(ArtifactWorkingCopy convertedWorkingCopy,
			ArtifactFieldProfile artifactFieldProfile, HpNgaEntity payload, ArtifactService service,
			ArtifactSchemaScope scope) {
		super(convertedWorkingCopy, artifactFieldProfile);
		this.payload = payload;
		this.service = service;
		this.scope = scope;
	}

	@Override
	public void fetchAndConvert(RestClient client, Conversions conversions) {
		if (artifactFieldProfile.shouldRetrieve(ArtifactFields.COMMENTS)) {
			Boolean hasComments = payload.getHasComments();
			// Null means unknown and still triggers the fetch; only false skips it.
			if (hasComments == null || hasComments) {
				ToEntityValueConversion conversion = conversions.forEntity(convertedWorkingCopy);
				// Targets the comment collection of the project stored on the converted copy.
				String commentsUrl = HpNgaUrlBuilder
						.buildEntityCollectionUrl(convertedWorkingCopy
								.getAttributeChecked(ArtifactFields.PROJECT).getId(), "comment");
				conversion.convert(fetchCommentModels(client, commentsUrl)).applyTo(ArtifactFields.COMMENTS);
			}
		}
	}

	private List<HpNgaEntity> fetchCommentModels(RestClient client, String commentsUrl) {
		String commentOwnersString = getOwnerString();
		String commentsQueryUrl = new HpNgaQueryUrlBuilder(commentsUrl)
				.select(getCommentFieldsToRetrieve())
				.addNestedQuery(commentOwnersString,
						convertedWorkingCopy.getAttributeChecked(HpNgaFields.ID))
				.orderBy(HpNgaCommentSchema.CREATION_TIME.getIdentity(), HpNgaOrderByDirection.ASCENDING).toUrl();
		// The strategy starts from the complete query URL, so select, filter and order apply to
		// every page.
		HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(commentsQueryUrl);
		return client.doGetPaged(strategy.getPath(), HpNgaEntityCollection.class, strategy,
				HpNgaEntityCollection::getEntities);
	}

	private String getOwnerString() {
		// Reads the type's "prop.option.base-entity" property. A base entity "work_item" gives the
		// field name "owner_work_item".
		ValueWithLabel entityType = convertedWorkingCopy.getAttributeChecked(ArtifactFields.TYPE);
		String parentEntityType = entityType.getProperty("prop.option.base-entity");
		return MessageFormat.format("owner_{0}", parentEntityType);
	}

	private List<String> getCommentFieldsToRetrieve() {
		// Which comment schema is used depends both on the scope and on this schema's COMMENTS
		// field definition.
		Schema commentSchema = service.getCommentSchema(scope,
				convertedWorkingCopy.getSchema().getFieldChecked(ArtifactFields.COMMENTS));
		return commentSchema
				.getFields()
				.stream()
				.filter(field -> !field.hasProperty(HpNgaFieldProperties.PROP_IS_SYNTHETIC))
				.map(field -> field.getIdentity()).collect(Collectors.toList());
	}
}
