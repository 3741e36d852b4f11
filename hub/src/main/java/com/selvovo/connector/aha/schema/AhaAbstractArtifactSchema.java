package com.selvovo.connector.aha.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.convert.fields.AhaCustomFieldConverterUtility;
import com.selvovo.connector.aha.model.AhaCustomField;
import com.selvovo.connector.aha.model.AhaCustomFieldResponse;
import com.selvovo.connector.aha.model.AhaLinkDirections;
import com.selvovo.connector.aha.model.AhaLinkTypes;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * Fields that features and ideas share, followed by the custom fields of the scope's product.
 */
public abstract class AhaAbstractArtifactSchema extends DefineArtifactSchemaOperation {

	/**
	 * Built by the same factories as the handle schema's fields. Type and product are read-only
	 * here, while the scope and the search definition build them without readOnly.
	 */
	public static final Field<String> ID = AhaFieldBuilders.id().create();

	public static final Field<ValueWithLabel> TYPE = AhaFieldBuilders.type().readOnly().create();

	public static final Field<ValueWithLabel> PRODUCT = AhaFieldBuilders.product().readOnly().create();

	public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
			.identity("reference_num").label("Reference Number").readOnly().create();

	public static final Field<String> NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity("name")
			.label("Name").required().create();

	/**
	 * Read from the "body" of the description object.
	 */
	public static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
			.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION).identity("description").label("Description")
			.mediaType(MediaType.TEXT_HTML).create();

	/**
	 * Statuses come from the product's workflow for the type.
	 */
	public static final Field<ValueWithLabel> STATUS = Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS)
			.identity("workflow_status").label("Status").create();

	/**
	 * New values are accepted, so a tag outside the known list can be written without defining it
	 * first.
	 */
	public static final Field<List<ValueWithLabel>> TAGS = Fields.newMultiValueWithLabelField()
			.mapsTo(AhaFieldTemplates.TAGS).acceptsNewValues().create();

	public static final Field<PersonHandle> CREATED_BY = Fields.newPersonHandleField().mapsTo(ArtifactFields.CREATOR)
			.identity("created_by_user").label("Created By").readOnly().create();

	public static final Field<Date> CREATED_AT = Fields.newDateTimeField().mapsTo(ArtifactFields.CREATED)
			.identity("created_at").label("Created").readOnly().create();

	/**
	 * Also the source of the revision.
	 */
	public static final Field<Date> UPDATED_AT = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED)
			.identity("updated_at").label("Updated").readOnly().create();

	public static final Field<URI> URL = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).identity("url")
			.label("URL").readOnly().create();

	/**
	 * Like the other "$" identities, this field is synthetic. Its value is derived from
	 * UPDATED_AT.
	 */
	public static final Field<Revision> REVISION = Fields.newRevisionField().identity("$revision")
			.property(AhaFieldProperties.IS_SYNTHETIC, true).create();

	/*
	 * Record link fields: one per link type and end of the link, except relates-to, which has no
	 * direction. They are read from and written to the item's record links, not its attributes.
	 */
	public static final Field<List<ArtifactLink>> RELATES_TO = recordLinkField("relates_to", "Relates to",
			AhaLinkTypes.RELATES_TO, AhaLinkDirections.LINKED_ARTIFACT_IS_CHILD);

	/**
	 * Each directed link type gives a pair of fields with the same type id and opposite
	 * directions. For example, DEPENDS_ON and DEPENDED_ON_BY both carry the depends-on id.
	 */
	public static final Field<List<ArtifactLink>> DEPENDS_ON = recordLinkField("depends_on", "Depends on",
			AhaLinkTypes.DEPENDS_ON, AhaLinkDirections.LINKED_ARTIFACT_IS_CHILD);

	public static final Field<List<ArtifactLink>> DEPENDED_ON_BY = recordLinkField("depended_on_by",
			"Depended on by", AhaLinkTypes.DEPENDS_ON, AhaLinkDirections.LINKED_ARTIFACT_IS_PARENT);

	public static final Field<List<ArtifactLink>> DUPLICATES = recordLinkField("duplicates", "Duplicates",
			AhaLinkTypes.DUPLICATES, AhaLinkDirections.LINKED_ARTIFACT_IS_CHILD);

	public static final Field<List<ArtifactLink>> DUPLICATED_BY = recordLinkField("duplicated_by", "Duplicated by",
			AhaLinkTypes.DUPLICATES, AhaLinkDirections.LINKED_ARTIFACT_IS_PARENT);

	public static final Field<List<ArtifactLink>> CONTAINS = recordLinkField("contains", "Contains",
			AhaLinkTypes.CONTAINS, AhaLinkDirections.LINKED_ARTIFACT_IS_CHILD);

	public static final Field<List<ArtifactLink>> CONTAINED_BY = recordLinkField("contained_by", "Contained by",
			AhaLinkTypes.CONTAINS, AhaLinkDirections.LINKED_ARTIFACT_IS_PARENT);

	public static final Field<List<ArtifactLink>> IMPACTS = recordLinkField("impacts", "Impacts",
			AhaLinkTypes.IMPACTS, AhaLinkDirections.LINKED_ARTIFACT_IS_CHILD);

	public static final Field<List<ArtifactLink>> IMPACTED_BY = recordLinkField("impacted_by", "Impacted by",
			AhaLinkTypes.IMPACTS, AhaLinkDirections.LINKED_ARTIFACT_IS_PARENT);

	public static final Field<List<ArtifactLink>> BLOCKS = recordLinkField("blocks", "Blocks", AhaLinkTypes.BLOCKS,
			AhaLinkDirections.LINKED_ARTIFACT_IS_CHILD);

	public static final Field<List<ArtifactLink>> BLOCKED_BY = recordLinkField("blocked_by", "Blocked by",
			AhaLinkTypes.BLOCKS, AhaLinkDirections.LINKED_ARTIFACT_IS_PARENT);

	/**
	 * There are eleven fields: relates-to, plus a pair for each of the five directed link types.
	 */
	public static final List<Field<List<ArtifactLink>>> LINKED_RECORD_FIELDS = ImmutableList.of(RELATES_TO,
			DEPENDS_ON, DEPENDED_ON_BY, DUPLICATES, DUPLICATED_BY, CONTAINS, CONTAINED_BY, IMPACTS, IMPACTED_BY, BLOCKS,
			BLOCKED_BY);

	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The superclass's list is copied so the custom fields can be appended without changing
		// it.
		List<Field<?>> fields = new ArrayList<>(super.defineSchema(scope));
		// Custom fields are defined per product, so a scope without a product has none.
		if (scope.getAttribute(AhaArtifactSchemaScope.PRODUCT) != null) {
			fields.addAll(retrieveCustomFields());
		}
		return fields;
	}

	/**
	 * Custom field definitions of a type no converter takes are left out.
	 */
	private List<Field<?>> retrieveCustomFields() {
		// One request per schema definition. The path takes its product id from the scope, which
		// the caller has checked is set.
		AhaCustomFieldResponse response = client.doGet("products/{#product_id}/custom_field_definitions",
				AhaCustomFieldResponse.class);
		List<Field<?>> customFields = new ArrayList<>();
		// A response without a definition list gives no custom fields rather than failing.
		if (response.getCustomFields() != null) {
			for (AhaCustomField customField : response.getCustomFields()) {
				Field<?> field = AhaCustomFieldConverterUtility.convert(customField);
				if (field != null) {
					customFields.add(field);
				}
			}
		}
		return customFields;
	}

	/**
	 * The identity is "$record_links_" plus the name, for example "$record_links_blocked_by". The
	 * two fields of a pair differ only in name, label and direction.
	 */
	private static Field<List<ArtifactLink>> recordLinkField(String name, String label, AhaLinkTypes linkType,
			AhaLinkDirections direction) {
		ArtifactLinkCollectionFieldBuilder builder = Fields.newMultiValueArtifactLinkField();
		// The direction is stored as the enum constant's name, so renaming an AhaLinkDirections
		// constant changes the property value.
		return builder.identity("$record_links_" + name).label(label)
				.property(AhaFieldProperties.LINK_TYPE_ID, linkType.getApiId())
				.property(AhaFieldProperties.LINK_DIRECTION, direction.name())
				.property(AhaFieldProperties.IS_SYNTHETIC, true).create();
	}
}
