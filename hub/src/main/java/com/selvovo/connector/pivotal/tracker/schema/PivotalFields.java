/*
 * Declares the artifact field schema as public static constants, each made by chaining settings on
 * a builder from Fields and finishing with create(). Fields with mapsTo tie a connector field to a
 * shared ArtifactFields or PivotalFieldTemplates slot, while identity and label name
 * connector-specific ones. Several constants refer to earlier ones through dependsOn or a shared
 * builder. Java initializes static fields top to bottom, so a referenced constant must stay
 * declared above the field that uses it.
 */
package com.selvovo.connector.pivotal.tracker.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class PivotalFields {
	
	/**
	 * PROJECT and TYPE are required, read-only and keyed by "$"-prefixed identities. PROJECT is
	 * the dependency target for ESTIMATE, LABELS, INTERNAL_LABELS_FOR_EPICS and INTEGRATION.
	 */
	public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.PROJECT)
			.identity("$project")
			.required()
			.readOnly()
			.create();

	public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField()
			.mapsTo(ArtifactFields.TYPE).identity("$type")
			.readOnly()
			.required()
			.create();
	
	/**
	 * SUBTYPE depends on TYPE, declared just above. Moving TYPE below this line would make the
	 * simple-name reference a forward reference, which the compiler rejects.
	 */
	public static final Field<ValueWithLabel> SUBTYPE = Fields.newValueWithLabelField()
			.mapsTo(PivotalFieldTemplates.SUBTYPE)
			.dependsOn(TYPE)
			.required()
			.create();
	
	/**
	 * STATE is the only field here with VOLATILE_WHEN_EMPTY, as opposed to the plain VOLATILE used
	 * by LABEL, ACCEPTED_AT and FOLLOWER_IDS.
	 */
	public static final Field<ValueWithLabel> STATE = Fields.newValueWithLabelField()
			.label("State")
			.identity("state")
			.mapsTo(ArtifactFields.STATUS)
			.volatility(Volatility.VOLATILE_WHEN_EMPTY)
			.create();

	/**
	 * IS_ACCEPTED is the only field using requiredIfNonEmpty in place of required, and it is also
	 * read-only.
	 */
	public static final Field<Boolean> IS_ACCEPTED = Fields.newBooleanField()
			.label("Is Accepted")
			.identity("isAccepted")
			.requiredIfNonEmpty()
			.readOnly()
			.create();
	
	public static final Field<ValueWithLabel> ESTIMATE = Fields.newValueWithLabelField()
			.label("Estimate")
			.identity("estimate")
			.dependsOn(PROJECT)
			.create();
	
	/**
	 * Like ID and HANDLE_ID, this identifier lists a space in illegalCharacters, so a value such
	 * as "12 34" breaks the field's rule.
	 */
	public static final Field<String> PARENT_STORY_ID = Fields.newStringField()
			.mapsTo(PivotalFieldTemplates.PARENT_STORY_ID)
			.readOnly()
			.required()
			.illegalCharacters(" ")
			.create();

	/**
	 * Private builder holding the settings shared by PARENT_STORY_CREATION and PARENT_STORY. The
	 * link target's ArtifactFields.TYPE must equal the story or release type id taken from
	 * PivotalListFullTypeOptionsOperation. It must stay declared above both fields that read it.
	 */
	private static final ArtifactLinkFieldBuilder PARENT_STORY_BUILDER = Fields.newArtifactLinkField()
			.label("Parent Story")
			.identity("parentStory")
			.requiresTargetAttributeValue(ArtifactFields.TYPE,
					PivotalListFullTypeOptionsOperation.STORY_TYPE.getId(),
					PivotalListFullTypeOptionsOperation.RELEASE_TYPE.getId())
			.required();
	
	/**
	 * On creation, the parent story can be set. Once created, the parent story field is not editable.
	 */
	public static final Field<ArtifactLink> PARENT_STORY_CREATION = PARENT_STORY_BUILDER
			.create();
	
	/**
	 * readOnly is applied to the result of copy() rather than to PARENT_STORY_BUILDER itself,
	 * leaving the builder's settings as PARENT_STORY_CREATION used them.
	 */
	public static final Field<ArtifactLink> PARENT_STORY = PARENT_STORY_BUILDER.copy().readOnly() 
			.create();
	
	public static final Field<List<ArtifactLink>> TASKS = Fields.newMultiValueArtifactLinkField()
			.label("Tasks")
			.identity("tasks")
			.readOnly()
			.create();
	
	/**
	 * EPICS checks the target TYPE against the literal "epics" rather than an id from
	 * PivotalListFullTypeOptionsOperation. Of TASKS, EPICS and STORIES, it is the only one not
	 * marked read-only.
	 */
	public static final Field<List<ArtifactLink>> EPICS = Fields.newMultiValueArtifactLinkField()
			.label("Epics")
			.identity("epics")
			.requiresTargetAttributeValue(ArtifactFields.TYPE, "epics")
			.create();
	
	public static final Field<List<ArtifactLink>> STORIES = Fields.newMultiValueArtifactLinkField()
			.label("Stories")
			.identity("stories")
			.readOnly()
			.create();
	
	/**
	 * BEFORE and AFTER take their whole configuration from PivotalFieldBuilders; only create() is
	 * applied here.
	 */
	public static final Field<ArtifactLink> BEFORE = PivotalFieldBuilders.before().create();
	
	public static final Field<ArtifactLink> AFTER = PivotalFieldBuilders.after().create();

	/**
	 * ID maps to ArtifactFields.FORMATTED_ID, while HANDLE_ID below maps to a
	 * PivotalFieldTemplates slot. Both are required and read-only.
	 */
	public static final Field<String> ID = Fields.newStringField()
			.mapsTo(ArtifactFields.FORMATTED_ID)
			.label("ID")
			.identity("id")
			.readOnly()
			.required()
			.illegalCharacters(" ")
			.create();

	public static final Field<String> HANDLE_ID = Fields.newStringField()
			.mapsTo(PivotalFieldTemplates.HANDLE_ID)
			.required()
			.readOnly()
			.illegalCharacters(" ")
			.create();
	
	/**
	 * LABELS is the only multi-value field marked acceptsNewValues. INTERNAL_LABELS_FOR_EPICS
	 * below has the same project dependency but is read-only.
	 */
	public static final Field<List<ValueWithLabel>> LABELS = Fields.newMultiValueWithLabelField()
			.label("Labels")
			.identity("labels")
			.acceptsNewValues()
			.dependsOn(PROJECT)		// Pivotal labels are per-project.
			.create();
	
	public static final Field<List<ValueWithLabel>> INTERNAL_LABELS_FOR_EPICS = Fields.newMultiValueWithLabelField()
			.label("For Connector Internal Use")
			.identity("labelsReadOnly")
			.readOnly()
			.dependsOn(PROJECT)		// Read-only, for connector internal use only.
			.create();
	
	public static final Field<String> LABEL = Fields.newStringField()
			.label("Label")
			.identity("label")
			.maxLength(255)
			.volatility(Volatility.VOLATILE)
			.create();
	
	/**
	 * PROJECT is reached by the qualified name PivotalFields.PROJECT. Such a reference compiles
	 * even if placed before the declaration, but it would then read null during static
	 * initialization, so PROJECT must stay above this field.
	 */
	public static final Field<ValueWithLabel> INTEGRATION = Fields.newValueWithLabelField()
			.label("External Integration")
			.identity("integration")
			.readOnly()
			.dependsOn(PivotalFields.PROJECT)
			.create();
	
	public static final Field<String> EXTERNAL_INTEGRATION_ID = Fields.newStringField()
			.label("External Integration Story ID")
			.identity("externalId")
			.readOnly()
			.maxLength(255)
			.create();
	
	public static final Field<String> INTEGRATION_URL = Fields.newStringField()
			.label("External Integration URL")
			.identity("integrationUrl")
			.readOnly()
			.create();
	
	/**
	 * UPDATED_AT and CREATED_AT are required and read-only, mapped to MODIFIED and CREATED.
	 * ACCEPTED_AT below is editable and volatile instead, with its own identity.
	 */
	public static final Field<Date> UPDATED_AT = Fields.newDateTimeField()
			.label("Updated At")
			.mapsTo(ArtifactFields.MODIFIED)
			.readOnly()
			.required()
			.create();

	public static final Field<Date> CREATED_AT = Fields.newDateTimeField()
			.label("Created At")
			.mapsTo(ArtifactFields.CREATED)
			.readOnly()
			.required()
			.create();
	
	public static final Field<Date> ACCEPTED_AT = Fields.newDateTimeField()
			.label("Accepted At")
			.identity("acceptedAt")
			.volatility(Volatility.VOLATILE)
			.create(); 

	public static final Field<Date> COMPLETED_AT = Fields.newDateTimeField()
			.label("Completed At")
			.mapsTo(ArtifactFields.COMPLETED)
			.readOnly()
			.create();
	
	public static final Field<Revision> REVISION = Fields.newRevisionField()
			.label("Revision")
			.mapsTo(ArtifactFields.REVISION)
			.readOnly()
			.required()
			.create();

	public static final Field<URI> URL = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).label("URL")
			.readOnly().urlWithSchemes("http", "https")
			.required()
			.create();

	/**
	 * NAME and TASK_NAME both map to ArtifactFields.SUMMARY but cap length differently: 5000 here
	 * versus 1000 for TASK_NAME.
	 */
	public static final Field<String> NAME = Fields.newStringField()
			.label("Name")
			.mapsTo(ArtifactFields.SUMMARY)
			.maxLength(5000)
			.required()
			.create();
	
	public static final Field<String> TASK_NAME = Fields.newStringField()
			.label("Task Name")
			.mapsTo(ArtifactFields.SUMMARY)
			.required()
			.maxLength(1000)
			.create();
	
	/**
	 * At 20000, DESCRIPTION has the largest maxLength in this class, and it is the only field here
	 * allowing line breaks.
	 */
	public static final Field<String> DESCRIPTION = Fields.newStringField()
			.label("Description")
			.mapsTo(ArtifactFields.DESCRIPTION)
			.withLineBreaks()
			.maxLength(20000) 
			.create();
	
	/**
	 * TOTAL_CYCLE_TIME and the started, finished, delivered and rejected fields below are all
	 * read-only. Each stage pairs a Duration for time with a Long for count.
	 */
	public static final Field<Duration> TOTAL_CYCLE_TIME = Fields.newDurationField()
			.label("Total Cycle Time")
			.identity("totalCycleTime")
			.readOnly()
			.create();

	public static final Field<Duration> STARTED_TIME = Fields.newDurationField().label("Started Time")
			.identity("startedTime")
			.readOnly()
			.create();

	public static final Field<Long> STARTED_COUNT = Fields.newLongField().label("Started Count")
			.identity("startedCount")
			.readOnly()
			.create();

	public static final Field<Duration> FINISHED_TIME = Fields.newDurationField().label("Finished Time")
			.identity("finishedTime")
			.readOnly()
			.create();

	public static final Field<Long> FINISHED_COUNT = Fields.newLongField().label("Finished Count")
			.identity("finishedCount")
			.readOnly()
			.create();

	public static final Field<Duration> DELIVERED_TIME = Fields.newDurationField().label("Delivered Time")
			.identity("deliveredTime")
			.readOnly()
			.create();

	public static final Field<Long> DELIVERED_COUNT = Fields.newLongField().label("Delivered Count")
			.identity("deliveredCount")
			.readOnly()
			.create();

	public static final Field<Duration> REJECTED_TIME = Fields.newDurationField().label("Rejected Time")
			.identity("rejectedTime")
			.readOnly()
			.create();

	public static final Field<Long> REJECTED_COUNT = Fields.newLongField().label("Rejected Count")
			.identity("rejectedCount").readOnly().create();

	// Allowed range: 2005-01-01 to 2037-12-31 (UTC).
	public static final Field<Date> DEADLINE = Fields.newDateTimeField().label("Deadline").identity("deadline")
			.minValue(new Date(1104537600000L))
			.maxValue(new Date(2145830400000L))
			.create();

	public static final Field<Date> PROJECTED_COMPLETION = Fields.newDateTimeField()
			.label("Projected Completion")
			.identity("projectedCompletion")
			.readOnly()
			.create();

	/**
	 * POINTS_TOTAL and POINTS_ACCEPTED are Double, so point totals can carry fractions.
	 * COUNTS_TOTAL and COUNTS_ACCEPTED are whole-number Long values.
	 */
	public static final Field<Double> POINTS_TOTAL = Fields.newDoubleField()
			.label("Points Total")
			.identity("pointsTotal")
			.readOnly()
			.create();

	public static final Field<Double> POINTS_ACCEPTED = Fields.newDoubleField()
			.label("Points Accepted")
			.identity("pointsAccepted")
			.readOnly()
			.create();

	public static final Field<Long> COUNTS_TOTAL = Fields.newLongField()
			.label("Counts Total")
			.identity("countsTotal")
			.readOnly()
			.create();

	public static final Field<Long> COUNTS_ACCEPTED = Fields.newLongField()
			.label("Counts Accepted")
			.identity("countsAccepted")
			.readOnly()
			.create();

	/**
	 * REQUESTED_BY is the field mapped to ArtifactFields.CREATOR. OWNER_IDS and FOLLOWER_IDS hold
	 * PersonHandle lists with no mapping, and of the two only FOLLOWER_IDS is volatile.
	 */
	public static final Field<PersonHandle> REQUESTED_BY = Fields.newPersonHandleField()
			.label("Requested By")
			.identity("requestedBy")
			.mapsTo(ArtifactFields.CREATOR)
			.create();

	public static final Field<List<PersonHandle>> OWNER_IDS = Fields.newMultiPersonHandleField()
			.label("Owner Ids")
			.identity("ownerIds")
			.create();
	
	public static final Field<List<PersonHandle>> FOLLOWER_IDS = Fields.newMultiPersonHandleField().label(
			"Follower Ids").identity("followerIds")
			.volatility(Volatility.VOLATILE)
			.create();

	/**
	 * COMPLETE is an editable boolean mapped to ArtifactFields.CLOSED. It is separate from
	 * COMPLETED_AT, the read-only date mapped to ArtifactFields.COMPLETED.
	 */
	public static final Field<Boolean> COMPLETE = Fields.newBooleanField()
			.mapsTo(ArtifactFields.CLOSED).label("Complete").identity("complete")
			.create();

	/**
	 * POSITION carries the rank as a Long through ArtifactFields.LONG_RANK and cannot be edited
	 * here.
	 */
	public static final Field<Long> POSITION = Fields.newLongField()
			.mapsTo(ArtifactFields.LONG_RANK)
			.label("Position")
			.identity("position")
			.readOnly()
			.create();

	public static final Field<List<Comment>> COMMENTS = Fields.newCommentsField().mapsTo(ArtifactFields.COMMENTS)
			.create();

	/**
	 * Unlike ATTACHMENTS, this read-only list, identified by google_attachment, holds WebLink
	 * values rather than attachment content.
	 */
	public static final Field<List<WebLink>> GOOGLE_ATTACHMENT_LINKS = Fields.newWebLinksField()
			.identity("google_attachment")
			.label("Google Attachment Links")
			.description("Files attached from Google Drive")
			.readOnly()
			.create();

	/**
	 * The size cap works out to 50 * 1024 * 1024 = 52,428,800 bytes. nonEmptyContent is set
	 * alongside it, and the field gets no identity or label beyond what newAttachmentsField
	 * supplies.
	 */
	public static final Field<List<Attachment>> ATTACHMENTS = Fields.newAttachmentsField()
			.readOnly()
			.maxSizeInBytes(50 * 1024 * 1024)
			.nonEmptyContent().create();
}
