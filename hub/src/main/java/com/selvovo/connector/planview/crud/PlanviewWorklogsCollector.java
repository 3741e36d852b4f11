/*
 * Reads the reported time of one Planview activity with a SQL query sent over SOAP, and turns each
 * day with a positive amount in a weekly row into one record. One query variant left-joins the
 * payroll table and reads the "pr.slice" day columns; the other reads the plain "slice" columns.
 * For each row, collectWorklog first sets the activity, resource and integrated status on a
 * WorklogCollector, then calls collect once per qualifying day, and collect reads that state.
 * TimeReportedCollector yields PVTimeReported items, and WorklogsCollector yields Worklog
 * artifacts sorted by start date.
 */
package com.selvovo.connector.planview.crud;

import static com.selvovo.connector.planview.sql.PlanviewSqlJoinType.LEFT;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.eq;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.join;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueries.table;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryConditions.compound;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.column;
import static com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions.string;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.model.PlanviewReportedTimeIntegratedStatus;
import com.selvovo.connector.planview.model.timereported.PVTimeReported;
import com.selvovo.connector.planview.schema.PlanviewPersonSchema;
import com.selvovo.connector.planview.schema.PlanviewWorklogSchema;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlJoin;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryCondition;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewWorklogsCollector {

	/**
	 * Result rows are read back by these exact strings, so each key must match the text used in
	 * the select list; the prefixes are the table aliases t, r and pr used in the queries.
	 */
	private static final String ACTIVITY_CODE = "t.activity_code";
	private static final String INTEGRATE_STATUS = "integrate_status";
	private static final String PAYROLL_CODE = "pr.payroll_code";
	private static final String RESOURCE_CODE = "t.resource_code";
	private static final String PERIOD_NUMBER = "t.period_number";
	private static final String LOGON_ID = "r.logon_id";
	private static final String RESOURCES_TABLE = "resources";
	private static final String PERIOD_START = "period_start";
	private static final String PR_SLICE = "pr.slice";
	private static final String SLICE = "slice";
	/**
	 * Rows whose activity code equals this marker are dropped before any collector sees them.
	 */
	private static final String SIGNED_WITH_ZERO_HOURS = "$0HOURS";
	/**
	 * Use this method only when the all args are not null.
	 */
	public static List<Worklog> retrieveByArtifact(String key, WorklogBuilder worklogBuilder,
			PersonHandleBuilder personHandleBuilder, SoapClient client, ArtifactService artifactService, boolean isPayrollCodeRequired) {
		// A fresh instance per call, so no collector state carries over between calls.
		return new PlanviewWorklogsCollector(key, client).collectWorklogs(worklogBuilder, personHandleBuilder,
				artifactService, isPayrollCodeRequired);
	}

	/**
	 * Artifact key of the activity; PlanviewKeys.toCode turns it into the activity code matched in
	 * the WHERE clause of both queries.
	 */
	private final String key;
	private final SoapClient client;

	PlanviewWorklogsCollector(String key, SoapClient client) {
		this.key = key;
		this.client = client;
	}

	/**
	 * Runs the same query path as collectWorklogs, but yields raw PVTimeReported items instead of
	 * Worklog artifacts.
	 */
	List<PVTimeReported> collectTimeReported(boolean isPayrollCodeRequired) {
		return collectWorklogs(new TimeReportedCollector(), isPayrollCodeRequired).getTimeReported();
	}

	List<Worklog> collectWorklogs(WorklogBuilder worklogBuilder, PersonHandleBuilder personBuilder,
			ArtifactService artifactService, boolean isPayrollCodeRequired) {
		return collectWorklogs(new WorklogsCollector(worklogBuilder, personBuilder, artifactService), isPayrollCodeRequired)
				.getWorklogs();
	}

	/**
	 * Returns the same collector it was given, typed as the concrete class, so callers can read
	 * its accumulated results.
	 */
	private <T extends WorklogCollector> T collectWorklogs(T collector, boolean isPayrollCodeRequired) {
		if (isPayrollCodeRequired) {
			collectWorklogsWithPayrollCode(collector);
		} else {
			collectWorklogs(collector);
		}
		return collector;
	}

	private <T extends WorklogCollector> void collectWorklogsWithPayrollCode(T collector) {
		PlanviewSqlQueryResult queryResult = queryWorklogsWithPayrollCode();
		// Day amounts come from the left-joined payroll columns, so a time row with no matching
		// PAYROLL_REPORTED row has null slices and yields no records in this variant.
		collectWorklogsFromDataset(queryResult, collector, PR_SLICE);
	}

	private PlanviewSqlQueryResult queryWorklogsWithPayrollCode() {
		// SLICE + 1 yields the column name "pr.slice1", and so on to "pr.slice7", one column per
		// weekday.
		return PlanviewSqlQueries
				.select(ACTIVITY_CODE, PAYROLL_CODE, INTEGRATE_STATUS, RESOURCE_CODE, LOGON_ID, PERIOD_START,
						PR_SLICE + 1, PR_SLICE + 2, PR_SLICE + 3, PR_SLICE + 4, PR_SLICE + 5, PR_SLICE + 6,
						PR_SLICE + 7) //
				.from(table("time_reported", "t")) //
				.distinct() //
				.join(join(LEFT, table(RESOURCES_TABLE, "r"),
						eq(RESOURCE_CODE, column("r.resource_code")))) //
				.join(join(LEFT, table("USER_PERIOD", "p"),
						eq("p.period_number", column(PERIOD_NUMBER)))) //
				.join(createJoinForPayrollCode()) //
				.where(eq(ACTIVITY_CODE, string(PlanviewKeys.toCode(key)))) //
				.process(new PlanviewSoapQueryProcessor(client));
	}

	/**
	 * The payroll row must match the time row on activity, period and resource together, so
	 * payroll entries attach only to that person's period for this activity.
	 */
	private PlanviewSqlJoin createJoinForPayrollCode() {
		List<PlanviewSqlQueryCondition> conditions = new ArrayList<>();
		conditions.add(eq(ACTIVITY_CODE, column("pr.activity_code")));
		conditions.add(eq(PERIOD_NUMBER, column("pr.period_number")));
		conditions.add(eq(RESOURCE_CODE, column("pr.resource_code")));
		return join(LEFT, table("PAYROLL_REPORTED", "pr"), compound(" AND ", conditions));
	}

	private <T extends WorklogCollector> void collectWorklogs(T collector) {
		PlanviewSqlQueryResult queryResult = queryWorklogs();
		// PAYROLL_CODE is not selected in this variant, so every row's payroll code reads as null
		// and no payroll code is set.
		collectWorklogsFromDataset(queryResult, collector, SLICE);
	}

	private PlanviewSqlQueryResult queryWorklogs() {
		return PlanviewSqlQueries
				.select(ACTIVITY_CODE, INTEGRATE_STATUS, RESOURCE_CODE, LOGON_ID, PERIOD_START, SLICE + 1, SLICE + 2,
						SLICE + 3,
						SLICE + 4, SLICE + 5, SLICE + 6, SLICE + 7) //
				.from(table("time_reported", "t")) //
				.join(join(LEFT, table(RESOURCES_TABLE, "r"),
						eq(RESOURCE_CODE, column("r.resource_code")))) //
				.join(join(LEFT, table("USER_PERIOD", "p"),
						eq("p.period_number", column(PERIOD_NUMBER)))) //
				.where(eq(ACTIVITY_CODE, string(PlanviewKeys.toCode(key)))) //
				.process(new PlanviewSoapQueryProcessor(client));
	}

	/**
	 * Rows are handled independently: collectWorklog overwrites the collector's per-row state
	 * before that row's collect calls.
	 */
	static void collectWorklogsFromDataset(PlanviewSqlQueryResult queryResult, WorklogCollector collector,
			String sliceRowName) {
		for (Map<String, Object> row : queryResult.getRows()) {
			String activityCode = PlanviewQueries.toString(row.get(ACTIVITY_CODE));
			// skip rows signed with zero hours
			if (!SIGNED_WITH_ZERO_HOURS.equals(activityCode)) {
				collectWorklog(collector, row, activityCode, sliceRowName);
			}
		}
	}

	private static void collectWorklog(WorklogCollector collector, Map<String, Object> row, String activityCode,
			String sliceRowName) {
		// Set before the day loop, because each collect call reads the task key, resource and
		// status set here.
		collector.setActivityCode(activityCode);
		collector.setResource(PlanviewQueries.toString(row.get(RESOURCE_CODE)),
				Strings.nullToEmpty((String) row.get(LOGON_ID)));
		collector.setIntegratedStatus((String) row.get(INTEGRATE_STATUS));
		String payrollCode = (String) row.get(PAYROLL_CODE);
		Calendar calendar = PlanviewQueries.toCalendar(row.get(PERIOD_START));
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), giving a 0-based index. A
		// period starting on a Tuesday gives 2, so only slice3 to slice7 are read, dated Tuesday
		// to Saturday, and the slices before the start weekday are never read.
		int startWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		for (int weekday = startWeekday; weekday < 7; ++weekday) {
			Object amount = row.get(sliceRowName + (weekday + 1));
			// Null and non-positive amounts are skipped, but the calendar still advances below, so
			// later days keep their correct dates.
			if (amount != null && PlanviewQueries.toIntOrZero(amount) > 0) {
				// Calendar.getTime returns a new Date on each call, so records never share a
				// mutable date.
				collector.collect(calendar.getTime(), PlanviewQueries.toNumber(amount), payrollCode);
			}
			calendar.add(Calendar.DATE, 1);
		}
	}

	/**
	 * Receives one row at a time: the three setters set up the row's context, and then collect is
	 * called once for each day with a positive amount.
	 */
	protected interface WorklogCollector {
		void collect(Date date, Number amount, String payrollCode);

		void setIntegratedStatus(String status);

		void setResource(String resourceCode, String logonId);

		void setActivityCode(String activityCode);
	}

	/**
	 * The logon id passed to setResource is ignored here; only the resource code becomes the
	 * resource key.
	 */
	private static class TimeReportedCollector implements WorklogCollector {
		private final List<PVTimeReported> timeReported = new ArrayList<>();

		@Nullable
		private String taskKey;
		@Nullable
		private String resourceKey;
		@Nullable
		private PlanviewReportedTimeIntegratedStatus integratedStatus;

		@Override
		public void setResource(String code, String username) {
			this.resourceKey = PlanviewKeys.toPersonKey(code);
		}

		@Override
		public void setActivityCode(String activityCode) {
			this.taskKey = PlanviewKeys.toTaskKey(activityCode);
		}

		@Override
		public void setIntegratedStatus(String status) {
			this.integratedStatus = PlanviewReportedTimeIntegratedStatus.getStatus(status);
		}

		@Override
		public void collect(Date date, Number amount, String payrollCode) {
			PVTimeReported time = new PVTimeReported();
			// These checks throw NullPointerException if collect runs before the setters have
			// filled the row state.
			time.setActivityKey(Preconditions.checkNotNull(taskKey));
			time.setResourceKey(Preconditions.checkNotNull(resourceKey));
			time.setDate(PlanviewQueries.toXmlDate(date));
			// The amount is truncated to an int.
			time.setActualEffort(amount.intValue());
			time.setIntegratedStatus(Preconditions.checkNotNull(integratedStatus).name());
			if (!Strings.isNullOrEmpty(payrollCode)) {
				time.setPayrollCodeKey(PlanviewKeys.toPayrollCodeKey(payrollCode));
			}
			timeReported.add(time);
		}

		public List<PVTimeReported> getTimeReported() {
			// Returns an immutable copy, so later collect calls don't change a list that has
			// already been handed out.
			return ImmutableList.copyOf(timeReported);
		}
	}

	/**
	 * The person handle builder is shared across rows, so each record picks up the resource code
	 * set for the current row.
	 */
	private static class WorklogsCollector implements WorklogCollector {
		private final WorklogBuilder worklogBuilder;
		private final PersonHandleBuilder personHandleBuilder;
		private final ArtifactService artifactService;

		private final List<Worklog> worklogs = new ArrayList<>();

		@Nullable
		private PlanviewReportedTimeIntegratedStatus integratedStatus;
		@Nullable
		private String taskKey;

		WorklogsCollector(WorklogBuilder worklogBuilder, PersonHandleBuilder personHandleBuilder,
				ArtifactService artifactService) {
			this.worklogBuilder = worklogBuilder;
			this.personHandleBuilder = personHandleBuilder;
			this.artifactService = artifactService;
		}

		@Override
		public void setResource(String code, String username) {
			// Only the resource code is stored on the shared person builder; the logon id is
			// unused.
			personHandleBuilder.setAttribute(PlanviewPersonSchema.RESOURCE_CODE, code);
		}

		@Override
		public void setIntegratedStatus(String status) {
			this.integratedStatus = PlanviewReportedTimeIntegratedStatus.getStatus(status);
		}

		@Override
		public void setActivityCode(String activityCode) {
			this.taskKey = PlanviewKeys.toTaskKey(activityCode);
		}

		@Override
		public void collect(Date date, Number amount, String payrollCode) {
			WorklogBuilder builder = worklogBuilder.newEmptyBuilder();
			// The ID is built from the activity code, the day and the current row's resource code,
			// which is read back from the person builder.
			builder.setAttribute(
					PlanviewWorklogSchema.ID,
					PlanviewKeys.createWorklogId(PlanviewKeys.toCode(Preconditions.checkNotNull(taskKey)), date,
							this.personHandleBuilder
									.<String> getAttributeChecked(PlanviewPersonSchema.RESOURCE_CODE)));
			builder.setAttribute(PlanviewWorklogSchema.DATE, date);
			// Amounts are treated as minutes; longValue drops any fraction.
			builder.setAttribute(PlanviewWorklogSchema.DURATION, Duration.create(amount.longValue(), TimeUnit.MINUTES));
			// A new person handle is created from the shared builder for each record.
			builder.setAttribute(PlanviewWorklogSchema.WORKER, this.personHandleBuilder.create());
			builder.setAttribute(PlanviewWorklogSchema.INTEGRATED_STATUS, getIntegratedStatus());
			// The payroll code is set only when the target schema has that field and the row has a
			// payroll code.
			if (builder.getSchema().hasField(PlanviewWorklogSchema.PAYROLL_CODE)
					&& !Strings.isNullOrEmpty(payrollCode)) {
				builder.setAttribute(PlanviewWorklogSchema.PAYROLL_CODE, getPayrollCode(payrollCode));
			}

			worklogs.add(builder.create());
		}

		private ValueWithLabel getPayrollCode(String payrollCode) {
			// Lists the options on every call and looks up the option with the payroll code's key;
			// if no option matches, the lookup throws NullPointerException.
			return Preconditions.checkNotNull(artifactService.listOptions(this.worklogBuilder,
					PlanviewWorklogSchema.PAYROLL_CODE).getValueById(PlanviewKeys.toPayrollCodeKey(payrollCode)));
		}

		private ValueWithLabel getIntegratedStatus() {
			PlanviewReportedTimeIntegratedStatus status = Preconditions.checkNotNull(this.integratedStatus);
			// The options are fetched again for every record, and the status code must match one
			// of them.
			return this.artifactService.listOptions(this.worklogBuilder, PlanviewWorklogSchema.INTEGRATED_STATUS)
					.getValueByIdChecked(status.getCode());
		}

		public List<Worklog> getWorklogs() {
			// Sorts the internal list in place and returns it directly, not a copy.
			worklogs.sort(this::compareByStartDate);
			return worklogs;
		}

		private int compareByStartDate(Worklog worklog1, Worklog worklog2) {
			// Orders the records by ascending START attribute; a record without that attribute
			// fails the checked read.
			return worklog1.<Date> getAttributeChecked(WorklogFields.START).compareTo(
					worklog2.<Date> getAttributeChecked(WorklogFields.START));
		}
	}
}
