package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.schema.TransitionFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Definitions of supported fields.
 * 
 */
public class HpPpmFields {
    /**
     * Constants-only holder; the private constructor keeps it from being instantiated.
     */
    private HpPpmFields() {
    }

    /**
     * Sent as the "validationId" property of ASSIGNED_ROLE, so the role field is checked against
     * this validation on the server side; change both together.
     */
    private static final String ROLES_VALIDATION_ID = "3044";
	
	/**
	 * Lower bound for the scheduled dates: January 1 of the year 89 years before the current year,
	 * computed once when the class loads. If the current year is 2030, this is
	 * 1941-01-01T00:00:00.000+0000. The year is taken from the default time zone, but the bound
	 * itself is fixed at UTC midnight.
	 */
	private static final Date minDate = DateFieldBuilder.newIso8601Date(MessageFormat.format("{0}-01-01T00:00:00.000+0000", Integer.toString(Calendar.getInstance().get(
            Calendar.YEAR) - 89)));
	/**
	 * Upper bound for the scheduled dates: December 31 of the year 10 years after the current
	 * year, at UTC midnight. If the current year is 2030, this is 2040-12-31. Because it is fixed
	 * at class load, a long-running process keeps the window of the year it started in. Dates
	 * later on that last day fall outside the range.
	 */
	private static final Date maxDate = DateFieldBuilder.newIso8601Date(MessageFormat.format("{0}-12-31T00:00:00.000+0000", Integer.toString(Calendar.getInstance()
            .get(Calendar.YEAR) + 10)));
	
    /* Artifact Fields */

    /**
     * The type of an artifact.
     */
    public static final Field<ValueWithLabel> TYPE = Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE)
    		.required().readOnly().create();

    /** Same as TYPE but writable, for searches. */
    public static final Field<ValueWithLabel> SEARCH_TYPE = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.TYPE).required().create();

    /** The parent project of an artifact. */
    public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT)
            .dependsOn(TYPE).required().readOnly().create();

    /** Same as PROJECT but writable, for searches. */
    public static final Field<ValueWithLabel> SEARCH_PROJECT = Fields.newValueWithLabelField()
            .mapsTo(ArtifactFields.PROJECT).dependsOn(SEARCH_TYPE).label("Project ID")
            .description("Corresponds to Project ID found in the URL of the HPE PPM browser when viewing the project")
            .required().create();

    /** The formatted ID of an artifact. */
    public static final Field<String> FORMATTED_ID = Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
            .required().readOnly().create();

    /** Same as FORMATTED_ID but writable, for searches. */
    public static final Field<String> SEARCH_FORMATTED_ID = Fields.newStringField()
            .mapsTo(ArtifactFields.FORMATTED_ID).required().create();

    /**
     * The ID of the artifact.
     */
    public static final Field<Long> ID = Fields.newLongField().mapsTo(HpPpmFieldTemplates.ID).required().readOnly()
            .create();

    /** The HTTP URI of an artifact. */
    public static final Field<URI> LOCATION = Fields.newUriField().mapsTo(ArtifactFields.LOCATION).readOnly()
            .urlWithSchemes("http", "https").required().create();

    /** The name of an artifact. */
    public static final Field<String> NAME = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).maxLength(300)
            .required().create();

    /** A brief description of the artifact. */
    public static final Field<String> TASK_DESCRIPTION = Fields.newStringField()
            .mapsTo(ArtifactFields.DESCRIPTION).readOnly().create();

    /** A collection of the URL references on an artifact */
    public static final Field<List<WebLink>> URL_REFERENCES = Fields.newWebLinksField().identity("$urlReferences")
            .label("URL References").readOnly().create();

    /** A collection of the task references on an artifact */
    public static final Field<List<ArtifactLink>> TASK_REFERENCES = Fields.newMultiValueArtifactLinkField()
            .identity("$taskReferences").label("Task References").readOnly().create();

    /** A collection of the predecessor tasks on an artifact */
    public static final Field<List<ArtifactLink>> PREDECESSORS = Fields.newMultiValueArtifactLinkField()
            .identity("$predecessorTasks").label("Predecessor Tasks").readOnly().create();

    /** The priority of an artifact. */
    public static final Field<Long> PRIORITY = Fields.newLongField().identity("$priority").label("Priority").readOnly()
            .create();

    /** A date to determine an artifact's scheduled start. */
    public static final Field<Date> SCHEDULED_START = Fields.newDateField().mapsTo(HpPpmFieldTemplates.SCHEDULED_START)
            .required().minValue(minDate).maxValue(maxDate).create();

    /** A date to determine an artifact's scheduled finish. */
    public static final Field<Date> SCHEDULED_FINISH_READONLY = Fields.newDateField()
            .mapsTo(HpPpmFieldTemplates.SCHEDULED_FINISH).required().minValue(minDate).maxValue(maxDate)
            .after(HpPpmFieldTemplates.SCHEDULED_START).volatility(Volatility.VOLATILE)
            .readOnly().create();

    /** A date to determine an artifact's scheduled finish. */
    public static final Field<Date> SCHEDULED_FINISH = Fields.newDateField()
            .mapsTo(HpPpmFieldTemplates.SCHEDULED_FINISH).required().minValue(minDate).maxValue(maxDate)
            .after(HpPpmFieldTemplates.SCHEDULED_START).volatility(Volatility.VOLATILE).create();

    /** The amount of effort scheduled for a task */
    public static final Field<Double> SCHEDULED_EFFORT = Fields.newDoubleField().identity("scheduledEffort")
            .label("Scheduled Effort").readOnly().create();

    /** The time from schedule start to finish. */
    public static final Field<Double> SCHEDULED_DURATION = Fields.newDoubleField().identity("scheduledDuration")
            .label("Scheduled Duration").minValue(0D).maxValue(99999.99).required().create();

    /** A indicator that limit the start or finish date. */
    public static final Field<String> CONSTRAINT_TYPE = Fields.newStringField().identity("constraintType")
            .label("Scheduling Constraint").readOnly().create();

    /** A date that represents the constraint's start or finish date. */
    public static final Field<Date> CONSTRAINT_DATE = Fields.newDateField().identity("constraintDate")
            .label("Constraint Date").readOnly().create();

    /** The task is a milestone */
    public static final Field<Boolean> IS_MILESTONE = Fields.newBooleanField().identity("isMilestone")
            .label("Is Milestone").readOnly().create();

    /** The task is a major milestone */
    public static final Field<Boolean> IS_MAJOR_MILESTONE = Fields.newBooleanField().identity("isMajorMilestone")
            .label("Is Major Milestone").readOnly().create();

    /** Whether the milestone completes automatically. */
    public static final Field<Boolean> MILESTONE_AUTO_COMPLETES = Fields.newBooleanField()
            .identity("isMilestoneManualConversion").label("Milestone Automatically Completes").readOnly().create();

    /** The activity name of an artifact. */
    public static final Field<String> ACTIVITY = Fields.newStringField().identity("activityName").label("Activity")
            .readOnly().create();

    /** The ID of the activity */
    public static final Field<Long> ACTIVITY_ID = Fields.newLongField().identity("activityId").label("Activity ID")
            .readOnly().create();
    
    /** The role associated with the activity. */
    public static final Field<ValueWithLabel> ASSIGNED_ROLE = Fields.newValueWithLabelField().
    		identity("assignedRole").label("Assigned Role").property(FieldPropertyKey.stringProperty("validationId"), ROLES_VALIDATION_ID).create();

    /** A collection of people assigned to an artifact. */
    public static final Field<List<PersonHandle>> ASSIGNED_RESOURCES = Fields
            .newMultiPersonHandleField().identity("assignedResources").label("Assigned Resources")
            .mapsTo(ArtifactFields.ASSIGNEES).readOnly().create();

    /** A revision of an artifact. */
    public static final Field<Revision> REVISION = Fields.newRevisionField()
            .mapsTo(ArtifactFields.REVISION).readOnly().required().create();

    /*
     * The status of an artifact.
     */
    public static final Field<ValueWithLabel> STATUS = Fields.newValueWithLabelField().mapsTo(ArtifactFields.STATUS)
            .required().readOnly().volatility(Volatility.VOLATILE).create();

    /** Whether an artifact is closed. */
    public static final Field<Boolean> CLOSED = Fields.newBooleanField().mapsTo(ArtifactFields.CLOSED)
            .readOnly().create();

    /** The ID of a transition. */
    public static final Field<String> TRANSITION_ID = Fields.newStringField().mapsTo(TransitionFields.ID)
            .identity("$transitionId").required().readOnly().create();

    /**
     * The display label of a transition, paired with TRANSITION_ID. Both are required and
     * read-only.
     */
    public static final Field<String> TRANSITION_LABEL = Fields.newStringField().mapsTo(TransitionFields.LABEL)
            .identity("$transitionLabel").required().readOnly().create();

    /** The percent completion of an artifact. */
    public static final Field<Double> PERCENT_COMPLETE = Fields.newDoubleField().identity("percentComplete")
            .label("% Complete").readOnly().create();

    /**
     * The effort spent on the task.
     */
    public static final Field<Double> TOTAL_ACTUAL_EFFORT = Fields.newDoubleField().identity("totalActalEffort")
            .label("Total Actual Effort").readOnly().create();

    /** The outline level of the task. */
    public static final Field<Long> OUTLINE_LEVEL = Fields.newLongField().identity("outlineLevel")
            .label("Outline Level").required().readOnly().create();

    /**
     * A link to the parent of an artifact.
     */
    public static final Field<ArtifactLink> PARENT = Fields.newArtifactLinkField().mapsTo(ArtifactFields.PARENT_ARTIFACT).create();

    /**
     * A collection of links to children of an artifact.
     */
    public static final Field<List<ArtifactLink>> CHILDREN = Fields.newMultiValueArtifactLinkField()
            .identity("child-artifacts").label("Child Artifacts").semantics(StandardFieldSemantics.CHILD_ARTIFACTS)
            .create();

    /** Collection of worklogs for an artifact. */
    public static final Field<List<Worklog>> WORKLOGS = Fields.newWorklogsField().mapsTo(ArtifactFields.WORKLOGS)
            .granularity(TimeUnit.DAYS).create();

    /** The relative order of a task. */
    public static final Field<Long> SEQUENCE_NUMBER = Fields.newLongField().mapsTo(ArtifactFields.LONG_RANK).readOnly()
            .label("Sequence #").identity("$rank").create();

    /** The description of a request, used for searches. */
    public static final Field<String> REQUEST_DESCRIPTION_SEARCH = Fields.newStringField().mapsTo(ArtifactFields.SUMMARY)
            .label("Description").identity("REQ.DESCRIPTION").create();

    /**
     * Links to requests referenced by a request. These are read-only and are kept separate from
     * TASK_REFERENCES, which belongs to tasks.
     */
    public static final Field<List<ArtifactLink>> REFERENCED_REQUESTS = Fields.newMultiValueArtifactLinkField()
            .label("References: Requests").identity("referencedRequests").readOnly().create();

    /**
     * Web links referenced by a request. This is the request-side counterpart of URL_REFERENCES
     * and is also read-only.
     */
    public static final Field<List<WebLink>> REQUEST_REFERENCED_URLS = Fields.newWebLinksField()
            .label("References: URLs").identity("referencedUrls").readOnly().create();

    /** The current version of a task. */
    public static final Field<Long> VERSION = Fields.newLongField().identity("version").label("Version").required()
            .readOnly().create();

    /** Collection of comments for an artifact. */
    public static final Field<List<Comment>> TASK_NOTES = Fields.newCommentsField()
            .mapsTo(ArtifactFields.COMMENTS).label("Notes").readOnly().create();

    /** Collection of comments for an artifact. */
    public static final Field<List<Comment>> REQUEST_NOTES = Fields.newCommentsField()
            .mapsTo(ArtifactFields.COMMENTS).label("Notes").create();
}
