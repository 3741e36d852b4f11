/*
 * Holds static factories that return partly configured field builders for every Planview field.
 * Each factory maps a field to a generic artifact field, a PlanviewFieldTemplates entry or an
 * explicit identity, and sets the label and value constraints. The factories return builders, not
 * fields, so callers such as PlanviewArtifactFields and the schema classes can chain required,
 * readOnly, volatility or length limits before calling create. Where a factory is used without
 * further constraints, the builder's defaults decide editability.
 */
package com.selvovo.connector.planview.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.PersonHandleCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.spi.schema.WorklogsFieldBuilder;
import com.selvovo.artifacts.types.Revision;

import java.util.concurrent.TimeUnit;

public class PlanviewFieldsBuilder {
	/**
	 * This bound and DATETIME_MAX are parsed as ISO 8601 dates and bound both schedule fields, so
	 * a schedule start in 1989 or a finish after the start of 2050 is rejected.
	 */
	public static final String DATETIME_MIN = "1990-01-01";

	public static final String DATETIME_MAX = "2050-01-01";

	/**
	 * The link stays flat and accepts only targets whose TYPE equals the given level as a string.
	 * Callers decide whether it is required or read-only, as PlanviewArtifactSchema does per
	 * parent depth.
	 */
	public static ContainerLinkFieldBuilder project(int primaryPlanningLevel) {
		return Fields.newContainerLinkField()
				.mapsTo(PlanviewFieldTemplates.PROJECT)
				.flatHierarchy()
				.requiresTargetAttributeValue(ArtifactFields.TYPE, String.valueOf(primaryPlanningLevel));
	}

	public static ValueWithLabelFieldBuilder pplParent() {
		return Fields.newValueWithLabelField()
				.mapsTo(PlanviewFieldTemplates.PPL_PARENT)
				.required();
	}

	/**
	 * Required here; callers add readOnly where the type must not change.
	 */
	public static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required();
	}

	public static final DefaultFieldBuilder<Revision> revision() {
		return Fields.newRevisionField();
	}

	public static final StringFieldBuilder description() {
		// The summary field is what appears as "Description" and is limited to 50 characters,
		// while notes() below maps the generic description field.
		return Fields.newStringField().mapsTo(ArtifactFields.SUMMARY).label("Description").maxLength(50);
	}

	public static final StringFieldBuilder detailed() {
		return Fields.newStringField().label("Detailed").identity("detailed")
				.readOnly();
	}

	public static final StringFieldBuilder workId() {
		return Fields.newStringField().mapsTo(PlanviewFieldTemplates.WORK_ID);
	}

	public static final StringFieldBuilder key() {
		return Fields.newStringField().mapsTo(PlanviewFieldTemplates.KEY);
	}

	/**
	 * The second mapsTo gives the same value as key() under the generic formatted-id field.
	 */
	public static final StringFieldBuilder formattedId() {
		return Fields.newStringField().mapsTo(PlanviewFieldTemplates.KEY)
				.mapsTo(ArtifactFields.FORMATTED_ID).label("Seq-ID");
	}

	public static final UriFieldBuilder location() {
		return Fields.newUriField().mapsTo(ArtifactFields.LOCATION)
				.urlWithSchemes("http", "https");

	}

	/**
	 * Must stay before SCHEDULE_FINISH, which in turn is declared after SCHEDULE_START, so the
	 * pair is checked both ways. Values are cut to minutes.
	 */
	public static final DateTimeFieldBuilder scheduleStart() {
		return Fields.newDateTimeField().mapsTo(PlanviewFieldTemplates.SCHEDULE_START).before(
				PlanviewFieldTemplates.SCHEDULE_FINISH).constrainPrecision(
				TimeUnit.MINUTES).minValue(
				DateFieldBuilder.newIso8601Date(PlanviewFieldsBuilder.DATETIME_MIN)).maxValue(
				DateFieldBuilder.newIso8601Date(PlanviewFieldsBuilder.DATETIME_MAX));
	}

	public static final DateTimeFieldBuilder scheduleFinish() {
		return Fields.newDateTimeField().mapsTo(PlanviewFieldTemplates.SCHEDULE_FINISH).after(
				PlanviewFieldTemplates.SCHEDULE_START).constrainPrecision(
				TimeUnit.MINUTES).minValue(
				DateFieldBuilder.newIso8601Date(PlanviewFieldsBuilder.DATETIME_MIN)).maxValue(
				DateFieldBuilder.newIso8601Date(PlanviewFieldsBuilder.DATETIME_MAX));
	}

	/**
	 * Integer.MAX_VALUE minutes is 2147483647 minutes, roughly 4085 years.
	 */
	public static final DurationFieldBuilder duration() {
		// the duration is limited to the int range in minutes
		return Fields.newDurationField().identity("$duration").label("Duration")
				.constrainPrecision(TimeUnit.MINUTES).maxValue(Integer.MAX_VALUE, TimeUnit.MINUTES);
	}


	public static final StringFieldBuilder notes() {
		// Maps the generic description field, shown as "Notes"; with withLineBreaks the text may
		// span several lines, unlike the 50-character summary.
		return Fields.newStringField().mapsTo(ArtifactFields.DESCRIPTION).label("Notes").withLineBreaks();
	}

	public static final DateTimeFieldBuilder modified() {
		return Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED).readOnly();
	}

	public static final WorklogsFieldBuilder worklogs() {
		// Worklog durations are tracked per day, not per minute like the effort fields.
		return Fields.newWorklogsField().mapsTo(ArtifactFields.WORKLOGS).granularity(TimeUnit.DAYS);
	}

	public static final ValueWithLabelFieldBuilder workStatus() {
		return Fields.newValueWithLabelField().identity("status").label("Work Status")
				.mapsTo(ArtifactFields.STATUS);
	}

	/**
	 * This and the seven effort factories below come in plain and rolled-up pairs with minute
	 * precision. None is read-only here; PlanviewArtifactFields adds readOnly to every one.
	 */
	public static final DurationFieldBuilder effortActual() {
		return Fields.newDurationField().identity("effort_actual").label("Actual Effort")
				.constrainPrecision(TimeUnit.MINUTES);
	}

	public static final DurationFieldBuilder effortActualSum() {
		return Fields.newDurationField().identity("effort_actual_sum").label(
				"Actual Effort Rolled-Up").constrainPrecision(TimeUnit.MINUTES);
	}

	public static final DurationFieldBuilder effortEstimate() {
		return Fields.newDurationField().identity("effort_estimate").label(
				"Required Effort").constrainPrecision(TimeUnit.MINUTES);
	}

	public static final DurationFieldBuilder effortEstimateSum() {
		return Fields.newDurationField().identity("effort_estimate_sum").label(
				"Required Effort Rolled-Up").constrainPrecision(TimeUnit.MINUTES);
	}

	public static final DurationFieldBuilder effortReserved() {
		return Fields.newDurationField().identity("effort_reserved").label("Reserved Effort").constrainPrecision(
				TimeUnit.MINUTES);
	}

	public static final DurationFieldBuilder effortReservedSum() {
		return Fields.newDurationField().identity("effort_reserved_sum").label(
				"Reserved Effort Rolled-Up").constrainPrecision(TimeUnit.MINUTES);
	}

	public static final DurationFieldBuilder effortRemain() {
		return Fields.newDurationField().identity("effort_remain").label("Remaining Effort").constrainPrecision(
				TimeUnit.MINUTES);
	}

	public static final DurationFieldBuilder effortRemainSum() {
		return Fields.newDurationField().identity("effort_remain_sum").label(
				"Remaining Effort Rolled-Up").constrainPrecision(TimeUnit.MINUTES);
	}

	/**
	 * Both assignee factories are read-only already, so the schemas cannot write assignees.
	 */
	public static final PersonHandleCollectionFieldBuilder reservedAssignees() {
		return Fields.newMultiPersonHandleField().identity("reserved_assignees")
				.label("Reserved Assignees").readOnly();
	}

	public static final PersonHandleCollectionFieldBuilder allocatedAssignees() {
		return Fields.newMultiPersonHandleField().identity("allocated_assignees").label(
				"Allocated Assignees").readOnly();
	}

	/**
	 * Only the static factories are exposed; the private constructor keeps the class from being
	 * instantiated.
	 */
	private PlanviewFieldsBuilder() {
	}

}
