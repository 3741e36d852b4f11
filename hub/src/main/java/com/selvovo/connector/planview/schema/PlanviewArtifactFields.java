/*
 * Holds the shared, finished Field instances for Planview artifacts. Each one is created once, at
 * class initialization, from a PlanviewFieldsBuilder factory plus extra constraints. The creation
 * schema, the full artifact schema and the handle schema all pick from these constants, so a
 * change here affects every schema that lists the field.
 */
package com.selvovo.connector.planview.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;

import java.net.URI;
import java.util.Date;
import java.util.List;

public class PlanviewArtifactFields {

	public static final Field<List<PersonHandle>> ALLOCATED_ASSIGNEES = PlanviewFieldsBuilder.allocatedAssignees()
			.create();
	public static final Field<String> DESCRIPTION = PlanviewFieldsBuilder.description().required().create();
	public static final Field<String> DETAILED = PlanviewFieldsBuilder.detailed().create();
	public static final Field<Duration> DURATION = PlanviewFieldsBuilder.duration().readOnly().create();

	/**
	 * Eight minute-precision durations, each made read-only here, kept as one immutable list that
	 * addCommonFields adds wholesale.
	 */
	public static final List<Field<Duration>> EFFORT_FIELDS=ImmutableList.<Field<Duration>>of(
			PlanviewFieldsBuilder.effortActual().readOnly().create(),
			PlanviewFieldsBuilder.effortActualSum().readOnly().create(),
			PlanviewFieldsBuilder.effortEstimate().readOnly().create(),
			PlanviewFieldsBuilder.effortEstimateSum().readOnly().create(),
			PlanviewFieldsBuilder.effortRemain().readOnly().create(),
			PlanviewFieldsBuilder.effortRemainSum().readOnly().create(),
			PlanviewFieldsBuilder.effortReserved().readOnly().create(),
			PlanviewFieldsBuilder.effortReservedSum().readOnly().create());
	/**
	 * Maps to both the key template and the formatted-id field, so it carries the same value as
	 * KEY under the "Seq-ID" label.
	 */
	public static final Field<String> FORMATTED_ID = PlanviewFieldsBuilder.formattedId().readOnly().required().create();

	public static final Field<String> KEY = PlanviewFieldsBuilder.key().readOnly().required().create();
	/**
	 * The builder accepts only http and https URLs; this adds the read-only and required
	 * constraints on top.
	 */
	public static final Field<URI> LOCATION = PlanviewFieldsBuilder.location().readOnly().required().create();
	public static final Field<Date> MODIFIED = PlanviewFieldsBuilder.modified().required().create();
	/**
	 * SCHEDULE_START and SCHEDULE_FINISH below are also marked VOLATILE, and the creation schema
	 * offers all three of them.
	 */
	public static final Field<String> NOTES = PlanviewFieldsBuilder.notes().volatility(Volatility.VOLATILE).create();
	public static final Field<List<PersonHandle>> RESERVED_ASSIGNEES = PlanviewFieldsBuilder.reservedAssignees()
			.create();

	public static final Field<Revision> REVISION = PlanviewFieldsBuilder.revision().create();
	public static final Field<Date> SCHEDULE_START = PlanviewFieldsBuilder.scheduleStart()
			.volatility(Volatility.VOLATILE).create();
	public static final Field<Date> SCHEDULE_FINISH = PlanviewFieldsBuilder.scheduleFinish()
			.volatility(Volatility.VOLATILE).create();
	/**
	 * Read-only in artifact schemas, whereas PlanviewArtifactSchemaScope builds its own TYPE
	 * without readOnly so the scope can carry the type.
	 */
	public static final Field<ValueWithLabel> TYPE = PlanviewFieldsBuilder.type().readOnly().create();
	/**
	 * Read-only work id for non-PPL artifacts; WORK_ID_PPL maps to the same template but stays
	 * editable, capped at 12 characters, and is used only at the primary planning level.
	 */
	public static final Field<String> WORK_ID = PlanviewFieldsBuilder.workId().readOnly().create();
	public static final Field<String> WORK_ID_PPL = PlanviewFieldsBuilder.workId().requiredIfNonEmpty().maxLength(12)
			.create();
	/**
	 * Maps to the generic status field; requiredIfNonEmpty is the same constraint WORK_ID_PPL
	 * uses.
	 */
	public static final Field<ValueWithLabel> WORK_STATUS = PlanviewFieldsBuilder.workStatus().requiredIfNonEmpty()
			.create();
	public static final Field<List<Worklog>> WORKLOGS = PlanviewFieldsBuilder.worklogs().create();

}
