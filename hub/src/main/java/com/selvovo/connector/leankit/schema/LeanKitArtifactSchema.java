/*
 * Declares the read schema of a card. Static fields describe system values such as ids, revision,
 * timestamps, people, lane, links, attachments, comments, block state and custom id and icon data,
 * most of them read-only. defineSchema joins the superclass fields, the common fields, type fields
 * chosen by repository configuration and the board's custom fields. The custom fields come from a
 * REST request made by CustomFieldRetriever each time the schema is defined.
 */
package com.selvovo.connector.leankit.schema;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.leankit.LeanKitRepositorySchema;

import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class LeanKitArtifactSchema extends DefineArtifactSchemaOperation {

	@Inject
	public RestClient restClient;
	@Inject
	private ArtifactRepository repository;

	@SuppressWarnings("unchecked")
	public static final Field<Long> ID = LeanKitFields.cardIdField().create();
	/**
	 * The revision is read from the "version" attribute.
	 */
	public static final Field<Revision> REVISION = Fields.newRevisionField().identity("version").label("revision")
			.create();
	/**
	 * Required and read-only; mapped to the standard formatted id.
	 */
	public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
			.readOnly().required().create();
	public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).readOnly().create();
	/**
	 * Created and updated times map to the standard created and modified fields. Moved On has no
	 * such mapping.
	 */
	public static final Field<Date> CREATED_ON = Fields.newDateTimeField().identity("createdOn").label("Created On")
			.mapsTo(ArtifactFields.CREATED).readOnly().create();
	public static final Field<Date> UPDATED_ON = Fields.newDateTimeField().identity("updatedOn").label("Updated On")
			.mapsTo(ArtifactFields.MODIFIED).readOnly().create();
	public static final Field<Date> MOVED_ON = Fields.newDateTimeField().identity("movedOn").label("Moved On")
			.readOnly().create();
	public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField().identity("comments").create();
	/**
	 * Read-only here and mapped to the block reason template, unlike the plain Is Blocked flag.
	 */
	public static final Field<String> BLOCK_REASON = Fields.newStringField().identity("blockReason")
			.label("Block Reason").mapsTo(LeanKitFieldTemplates.BLOCK_REASON).readOnly().create();
	public static final Field<Boolean> IS_BLOCKED = Fields.newBooleanField().identity("isBlocked").label("Is Blocked")
			.readOnly().create();
	public static final Field<List<WebLink>> EXTERNAL_LINK = Fields.newWebLinksField().identity("externalLinks")
			.label("External Links").create();
	/**
	 * Read-only in this schema, with empty content not accepted.
	 */
	public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField().identity("attachments")
			.readOnly().nonEmptyContent().create();
	public static final Field<PersonHandle> CREATED_BY = Fields
			.newPersonHandleField().identity("createdBy").mapsTo(ArtifactFields.CREATOR).readOnly().create();
	public static final Field<PersonHandle> MODIFIED_BY = Fields
			.newPersonHandleField().identity("updatedBy").mapsTo(ArtifactFields.MODIFIED_BY).readOnly().create();
	/**
	 * The lane is exposed as the standard status; its options depend on the board and a value is
	 * required.
	 */
	public static final Field<ValueWithLabel> LANE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS)
			.identity("lane").label("Lane").dependsOn(LeanKitFields.BOARD).required().create();
	public static final Field<List<ArtifactLink>> PARENT_CARDS = Fields.newMultiValueArtifactLinkField()
			.identity("parentCards").label("Parent Cards").create();
	/**
	 * Only the child list carries the CHILD_ARTIFACTS semantics; parent cards are a plain link
	 * list.
	 */
	public static final Field<List<ArtifactLink>> CHILD_CARDS = Fields.newMultiValueArtifactLinkField()
			.identity("childCards").label("Child Cards").semantics(StandardFieldSemantics.CHILD_ARTIFACTS).create();
	public static final Field<String> CUSTOM_ID_URL = Fields.newStringField().identity("customIdUrl")
			.label("Card ID Hyperlink Header").readOnly().create();
	public static final Field<String> CUSTOM_ID_PREFIX = Fields.newStringField().identity("customIdPrefix")
			.label("Card ID Prefix").readOnly().create();
	public static final Field<String> CUSTOM_ICON_ID = Fields.newStringField().identity("CustomIconId")
			.label("Custom Icon ID").readOnly().create();
	public static final Field<String> CUSTOM_ICON_TITLE = Fields.newStringField().identity("customIconTitle")
			.label("Custom Icon Title").readOnly().create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> extraFields = LeanKitFields.listCommonFields();
		CustomFieldRetriever customFieldRetriever = new CustomFieldRetriever(restClient, scope);
		List<Field<?>> customFields = customFieldRetriever.getCustomFields();
		// A specific card type yields a single read-only type field tied to the board. Otherwise a
		// read-only type field and a required card type field are both added.
		if (LeanKitRepositorySchema.usesSpecificCardType(repository)) {
			extraFields.add(LeanKitFields.typeField().dependsOn(LeanKitFields.BOARD).readOnly().create());
		} else {
			extraFields.add(LeanKitFields.typeField().readOnly().create());
			extraFields.add(LeanKitFields.cardTypeField().required().create());
		}

		// Superclass fields first, then the extra fields, then the custom fields.
		return Lists.newArrayList(Iterables.concat(super.defineSchema(scope), extraFields, customFields));
	}
}
