/*
 * Defines the Trello card schema as static field constants, each built through a fluent builder
 * that sets its Trello JSON key, label, mapping to a standard artifact field and constraints. When
 * the schema is requested, defineSchema takes the superclass's field list and appends fields for
 * the board's custom fields. It then appends a child-artifacts link field only if a specific
 * power-up is enabled on the board. Both additions come from REST calls through the injected
 * client, so each definition queries the board twice.
 */
package com.selvovo.connector.trello.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.trello.convert.TrelloToPayloadConverter;
import com.selvovo.connector.trello.model.TrelloPlugin;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

/**
 * An Artifact Schema for Trello
 */
public class TrelloArtifactSchema extends DefineArtifactSchemaOperation {

	/**
	 * Set to true on every field TrelloCustomFieldsRetriever builds, so code holding a field can
	 * tell board custom fields from the built-in ones below.
	 */
	public static final FieldPropertyKey<Boolean> IS_CUSTOM_FIELD = FieldPropertyKey.booleanProperty("is-custom-field");
	/**
	 * Compared by exact string equality with each enabled plugin's URL, so any variation in
	 * scheme, host or path means the power-up counts as disabled.
	 */
	private static final Object HELLO_EPIC_PLUGIN_URL = "https://powerup.helloepics.com/manifest.json";

	/**
	 * Used only inside defineSchema and isHelloEpicPowerUpEnabled, so injection must happen before
	 * the schema is defined.
	 */
	@Inject
	private RestClient restClient;

	public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField().mapsTo(
			ArtifactFields.ATTACHMENTS).property(TrelloFieldProperties.IS_SYNTHETIC, true).readOnly().nonEmptyContent().create();

	public static final Field<ValueWithLabel> BOARD = TrelloFieldBuilders.board().readOnly().create();

	public static final Field<Boolean> CLOSED = Fields.newBooleanField().mapsTo(ArtifactFields.CLOSED)
			.identity("closed").label("Archived").required().create();

	public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField().property(TrelloFieldProperties.IS_SYNTHETIC, true).create();

	public static final Field<RichText> DESCRIPTION = Fields.newRichTextField()
			.mapsTo(ArtifactFields.RICH_TEXT_DESCRIPTION).identity("desc").label("Description")
			.mediaType(MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "Markdown"))
			.maxLength(16384).create();

	public static final Field<Boolean> DUE_COMPLETE = Fields.newBooleanField().identity("dueComplete")
			.label("Due Complete").required().create();

	public static final Field<Date> DUE_DATE = Fields.newDateTimeField().mapsTo(ArtifactFields.DUE).identity("due")
			.label("Due Date").minValue(TrelloDateConstraints.MIN_DATE_TIME)
			.maxValue(TrelloDateConstraints.MAX_DATE_TIME).create();

	public static final Field<String> FORMATTED_ID = TrelloFieldBuilders.formattedId().readOnly().create();

	public static final Field<String> ID = Fields.newStringField().mapsTo(TrelloFieldTemplates.ID).readOnly().required().create();

	public static final Field<List<ValueWithLabel>> LABELS = Fields.newMultiValueWithLabelField().identity("labels")
			.label("Labels").property(TrelloToPayloadConverter.CONVERT_VALUE_TO, "idLabels").create();

	public static final Field<Date> LAST_ACTIVITY_DATE = Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED)
			.identity("dateLastActivity").label("Last Activity Date").readOnly().create();

	/**
	 * Declared after BOARD because static fields initialise in order; if BOARD were declared
	 * later, dependsOn would receive null.
	 */
	public static final Field<ValueWithLabel> LIST = Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS)
			.identity("idList").label("List").required().dependsOn(BOARD).create();

	public static final Field<String> NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).identity("name")
			.label("Name").maxLength(16384).required().create();

	public static final Field<List<PersonHandle>> MEMBERS = Fields.newMultiPersonHandleField().identity("idMembers")
			.label("Members").create();

	/**
	 * Accepted positions run from 0.125 up to 2^50, which is 1125899906842624.
	 */
	public static final Field<Double> POSITION = Fields.newDoubleField().identity("pos").label("Position")
			.maxValue(1.125899906842624E15 /* 2^50 */).minValue(0.125).volatility(Volatility.VOLATILE_WHEN_EMPTY)
			.create();

	/**
	 * Reads the identity of LAST_ACTIVITY_DATE, dateLastActivity, during class initialisation, so
	 * this constant must stay below that one or getIdentity would be called on null and class
	 * loading would fail.
	 */
	public static final Field<Revision> REVISION = Fields.newRevisionField().identity("$revision")
			.property(TrelloFieldProperties.MODEL_VALUE_SOURCE, LAST_ACTIVITY_DATE.getIdentity())
			.property(TrelloFieldProperties.IS_SYNTHETIC, true).create();

	public static final Field<String> SHORT_LINK = Fields.newStringField().identity("shortLink").label("Short Link")
			.readOnly().create();

	public static final Field<URI> SHORT_URL = Fields.newUriField().identity("shortUrl").label("Short URL")
			.urlWithSchemes("https").readOnly().create();

	public static final Field<Boolean> SUBSCRIBED = Fields.newBooleanField().identity("subscribed").label("Subscribed")
			.required().create();

	public static final Field<ValueWithLabel> TYPE = TrelloFieldBuilders.type().readOnly().create();

	public static final Field<List<WebLink>> LINKS = Fields.newWebLinksField().mapsTo(TrelloFieldTemplates.WEBLINKS)
			.property(TrelloFieldProperties.IS_SYNTHETIC, true).create();

	public static final Field<List<ArtifactLink>> RELATED_TO = Fields.newMultiValueArtifactLinkField()
			.mapsTo(TrelloFieldTemplates.RELATED_TO).property(TrelloFieldProperties.IS_SYNTHETIC, true).create();

	public static final Field<URI> URL = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).identity("url")
			.label("URL").urlWithSchemes("https").readOnly().create();

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// The combined list holds base fields, then custom fields, then plugin fields; the result
		// is immutable, and Guava's builder rejects null elements.
		List<Field<?>> defaultFields = super.defineSchema(scope);
		// A new retriever is made on each call, so custom fields added to the board appear the
		// next time the schema is defined.
		List<Field<?>> customFields = new TrelloCustomFieldsRetriever(restClient).retrieve();
		List<Field<?>> pluginDependentFields = new ArrayList<>();

		// The children field is added at most once, and only when the plugin check finds a match.
		if (isHelloEpicPowerUpEnabled()) {
			pluginDependentFields.add(Fields.newMultiValueArtifactLinkField()
					.mapsTo(TrelloFieldTemplates.CHILDREN)
					.semantics(StandardFieldSemantics.CHILD_ARTIFACTS)
					.property(TrelloFieldProperties.IS_SYNTHETIC, true)
					.create());
		}

		return ImmutableList.<Field<?>> builder().addAll(defaultFields).addAll(customFields)
				.addAll(pluginDependentFields).build();
	}

	/**
	 * Fetches the board's enabled plugins as an array and returns true as soon as any entry's URL
	 * equals the manifest URL; an array holding some other plugin and the manifest plugin gives
	 * true, and an empty array gives false.
	 */
	private boolean isHelloEpicPowerUpEnabled() {
		return Arrays.stream(restClient.doGet("/boards/{#idBoard}/plugins?filter=enabled", TrelloPlugin[].class))
				.filter(plugin -> HELLO_EPIC_PLUGIN_URL.equals(plugin.getUrl()))
				.findFirst()
				.isPresent();
	}
}
