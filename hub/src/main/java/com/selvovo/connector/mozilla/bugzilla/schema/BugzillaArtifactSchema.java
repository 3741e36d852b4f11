/*
 * Defines the full field set of an existing Bugzilla bug. Each constant is built once with Fields
 * or BugzillaFieldBuilders, which set a label, a Bugzilla identity and constraints, and for some
 * fields a mapping to a generic ArtifactFields slot. The creation, handle and scope schemas reuse
 * several of these constants. defineSchema combines the superclass's fields, the repository's
 * Bugzilla parameters and the server's /field/bug metadata through
 * BugzillaSchemaBuilder.forArtifactSchema. Location and revision carry a MODEL_VALUE_SOURCE
 * property naming another field's identity, the bug ID template and last_change_time respectively.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.BugzillaDateConstraints;
import com.selvovo.connector.mozilla.bugzilla.convert.BugzillaToEntityValueConverter;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaFieldInfoResponse;
import com.selvovo.connector.mozilla.bugzilla.repository.BugzillaParameters;
import com.selvovo.connector.mozilla.bugzilla.repository.BugzillaRepositoryState;

import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class BugzillaArtifactSchema extends DefineArtifactSchemaOperation {
	/**
	 * Boolean field property set to true on comments, description, location and revision here, and
	 * on the attachment location in BugzillaAttachmentSchema.
	 */
	public static final FieldPropertyKey<Boolean> PROP_IS_SYNTHETIC = FieldPropertyKey.booleanProperty("is-synthetic");

	@Inject
	private RepositoryStateProvider stateProvider;

	@Inject
	private RestClient client;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> foundFields = super.defineSchema(scope);
		BugzillaParameters parameters = BugzillaRepositoryState.getBugzillaParameters(stateProvider);
		BugzillaFieldInfoResponse fieldInfo = client.doGet("/field/bug",
				BugzillaFieldInfoResponse.class);
		// Same steps as the creation schema, except that the builder is created with the
		// forArtifactSchema variant.
		return BugzillaSchemaBuilder.forArtifactSchema(foundFields, parameters).getAllFields(fieldInfo.getFields());
	}

	/**
	 * Unlike ESTIMATED_TIME and REMAINING_TIME, which have a lower bound of 0, this range allows
	 * negative values: -99999.99 to 99999.99.
	 */
	public static final Field<Double> ACTUAL_TIME = Fields.newDoubleField()//
			.label("Actual Time")//
			.identity("actual_time")//
			.minValue(-99999.99d)//
			.maxValue(99999.99d)//
			.create();
	/**
	 * Accepts new values, so an alias need not come from a predefined list; space and comma are
	 * declared illegal, so "a b" or "a,b" do not pass as one alias.
	 */
	public static final Field<List<ValueWithLabel>> ALIAS = Fields.newMultiValueWithLabelField() //
			.label("Alias")//
			.identity("alias")//
			.acceptsNewValues()//
			.illegalCharacters(" ,")//
			.create();
	public static final Field<PersonHandle> ASSIGNEE = Fields.newPersonHandleField() //
			.mapsTo(ArtifactFields.ASSIGNEE)//
			.identity("assigned_to")//
			.requiredIfNonEmpty() //
			.create();
	public static final Field<List<ArtifactLink>> BLOCKS = Fields
			.newMultiValueArtifactLinkField().label("Blocks")//
			.identity("blocks")//
			.create();
	public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField() //
			.mapsTo(ArtifactFields.COMMENTS)//
			.identity("comment")//
			.property(PROP_IS_SYNTHETIC, true)//
			.create();

	public static final Field<Date> CREATION_TIME = Fields.newDateTimeField() //
			.mapsTo(ArtifactFields.CREATED)//
			.identity("creation_time")//
			.label("Creation Time")//
			.readOnly()//
			.create();
	public static final Field<PersonHandle> CREATOR = Fields.newPersonHandleField() //
			.mapsTo(ArtifactFields.CREATOR)//
			.readOnly() //
			.required() //
			.create();
	/**
	 * A date-only field, while creation and change times are date-time fields; its bounds wrap the
	 * millisecond values of BugzillaDateConstraints in Date objects.
	 */
	public static final Field<Date> DEADLINE = Fields.newDateField() //
			.mapsTo(ArtifactFields.DUE)//
			.label("Deadline")//
			.identity("deadline")//
			.minValue(new Date(BugzillaDateConstraints.MIN_DATE))//
			.maxValue(new Date(BugzillaDateConstraints.MAX_DATE))//
			.create();
	public static final Field<List<ArtifactLink>> DEPENDS_ON = Fields.newMultiValueArtifactLinkField()//
			.label("Depends On")//
			.identity("depends_on")//
			.create();
	/**
	 * Read-only and synthetic in this schema; the creation schema builds its own description from
	 * the same builder without these two settings.
	 */
	public static final Field<String> DESCRIPTION = BugzillaFieldBuilders.description()//
			.property(PROP_IS_SYNTHETIC, true)//
			.readOnly()//
			.create();
	public static final Field<Boolean> DESCRIPTION_IS_PRIVATE = BugzillaFieldBuilders.descriptionIsPrivate()//
			.readOnly()//
			.create();
	public static final Field<ArtifactLink> DUPLICATE_OF = Fields.newArtifactLinkField()//
			.label("Duplicate Of")//
			.identity("dupe_of")//
			.requiredIfNonEmpty()//
			.create();

	public static final Field<Double> ESTIMATED_TIME = Fields.newDoubleField() //
			.label("Estimated Time") //
			.identity("estimated_time")//
			.minValue(0d) //
			.maxValue(99999.99d) //
			.create();
	public static final Field<String> FORMATTED_ID = BugzillaFieldBuilders.formattedId() //
			.readOnly() //
			.create();

	public static final Field<List<ValueWithLabel>> GROUPS = Fields.newMultiValueWithLabelField() //
			.label("Groups") //
			.identity("groups")//
			.readOnly() //
			.create();
	/**
	 * Typed Long but bounded to 1 through Integer.MAX_VALUE, so 2147483648 is out of range; the
	 * handle schema reuses this field, so handles get the same bounds.
	 */
	public static final Field<Long> ID = Fields.newLongField() //
			.mapsTo(BugzillaFieldTemplates.ID)//
			.minValue(1L)//
			.maxValue((long) Integer.MAX_VALUE)//
			.required()//
			.readOnly()//
			.create();
	public static final Field<Boolean> IS_CC_ACCESSIBLE = Fields.newBooleanField() //
			.identity("is_cc_accessible") //
			.label("Is CC Accessible")//
			.requiredIfNonEmpty()//
			.create();
	public static final Field<Boolean> IS_CONFIRMED = Fields.newBooleanField() //
			.identity("is_confirmed") //
			.label("Is Confirmed")//
			.readOnly()//
			.create();
	public static final Field<Boolean> IS_CREATOR_ACCESSIBLE = Fields.newBooleanField() //
			.identity("is_creator_accessible") //
			.label("Is Creator Accessible")//
			.requiredIfNonEmpty()//
			.create();
	public static final Field<Boolean> IS_OPEN = Fields.newBooleanField() //
			.identity("is_open") //
			.label("Is Open")//
			.readOnly()//
			.create();
	public static final Field<List<ValueWithLabel>> KEYWORDS = Fields.newMultiValueWithLabelField() //
			.label("Keywords") //
			.identity("keywords")//
			.create();
	/**
	 * Must stay above REVISION, which reads this field's identity while the class initializes.
	 */
	public static final Field<Date> LAST_CHANGE_TIME = Fields.newDateTimeField() //
			.mapsTo(ArtifactFields.MODIFIED)//
			.identity("last_change_time")//
			.label("Last Change Time")//
			.required()//
			.readOnly()//
			.create();
	/**
	 * The source identity comes from BugzillaFieldTemplates.ID, which the ID field maps to; only
	 * http and https URLs are allowed.
	 */
	public static final Field<URI> LOCATION = Fields.newUriField() //
			.mapsTo(ArtifactFields.LOCATION) //
			.identity("$location") //
			.label("Location")//
			.property(PROP_IS_SYNTHETIC, true)//
			.property(BugzillaToEntityValueConverter.MODEL_VALUE_SOURCE, BugzillaFieldTemplates.ID.getIdentity())//
			.required()//
			.readOnly()//
			.urlWithSchemes("http", "https") //
			.create();
	public static final Field<ValueWithLabel> OS = BugzillaFieldBuilders.opSys() //
			.required()//
			.create();
	public static final Field<ValueWithLabel> PLATFORM = BugzillaFieldBuilders.platform() //
			.required()//
			.create();
	public static final Field<ValueWithLabel> PRIORITY = BugzillaFieldBuilders.priority()//
			.required()//
			.create();
	public static final Field<ValueWithLabel> PRODUCT = BugzillaFieldBuilders.product() //
			.create();
	/**
	 * Component and version both depend on PRODUCT, which is why PRODUCT is declared before them.
	 */
	public static final Field<ValueWithLabel> PRODUCT_COMPONENT = Fields.newValueWithLabelField() //
			.mapsTo(ArtifactFields.COMPONENT)//
			.identity("component")//
			.label("Component")//
			.dependsOn(PRODUCT) //
			.required()//
			.create();
	public static final Field<ValueWithLabel> PRODUCT_VERSION = Fields.newValueWithLabelField() //
			.identity("version")//
			.label("Version")//
			.dependsOn(PRODUCT) //
			.required()//
			.create();
	/**
	 * Of the fields in this class, only this one is marked VOLATILE.
	 */
	public static final Field<Double> REMAINING_TIME = Fields.newDoubleField() //
			.label("Remaining Time") //
			.identity("remaining_time")//
			.minValue(0d) //
			.maxValue(99999.99d) //
			.volatility(Volatility.VOLATILE)//
			.create();

	/**
	 * Its MODEL_VALUE_SOURCE is the identity of LAST_CHANGE_TIME, so that field has to be
	 * initialized first.
	 */
	public static final Field<Revision> REVISION = Fields.newRevisionField() //
			.mapsTo(ArtifactFields.REVISION) //
			.identity("$revision") //
			.property(PROP_IS_SYNTHETIC, true)//
			.property(BugzillaToEntityValueConverter.MODEL_VALUE_SOURCE, LAST_CHANGE_TIME.getIdentity())//
			.readOnly()//
			.required()//
			.create();

	public static final Field<ValueWithLabel> SEVERITY = BugzillaFieldBuilders.severity() //
			.required() //
			.create();
	/**
	 * Read-only and required here; the creation schema's STATUS is built from the same builder
	 * without either setting.
	 */
	public static final Field<ValueWithLabel> STATUS = BugzillaFieldBuilders.status() //
			.readOnly()//
			.required() //
			.create();
	public static final Field<ValueWithLabel> STATUS_RESOLUTION = BugzillaFieldBuilders.resolution()//
			.dependsOn(STATUS)//
			.readOnly()//
			.create();
	/**
	 * Capped at 255 characters; it has no explicit identity, only the ArtifactFields.SUMMARY
	 * mapping.
	 */
	public static final Field<String> SUMMARY = Fields.newStringField() //
			.mapsTo(ArtifactFields.SUMMARY)//
			.maxLength(255)//
			.required()//
			.create();
	public static final Field<ValueWithLabel> TYPE = BugzillaFieldBuilders.type() //
			.readOnly() //
			.create();

	/**
	 * A plain string, unlike LOCATION, so no URL scheme check is declared.
	 */
	public static final Field<String> URL = Fields.newStringField() //
			.label("Url")//
			.identity("url")//
			.create();

}
