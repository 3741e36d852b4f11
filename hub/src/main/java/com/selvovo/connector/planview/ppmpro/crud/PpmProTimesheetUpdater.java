/*
 * Applies the worklog changes in an artifact delta to PPM Pro timesheets through SOAP calls.
 * updateWorklogs drives the work. Removed worklogs become delete requests keyed by the timesheet
 * and entry ids stored on them. New worklogs are placed on the worker's timesheet whose date range
 * covers the worklog start, and changed ones are resent as updates. New and changed worklogs share
 * one entry builder, which also fetches the worker's primary role with an extra call per entry,
 * and all calls go through the single SoapClient given to the constructor.
 */
package com.selvovo.connector.planview.ppmpro.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.connector.planview.ppmpro.convert.values.PpmProDateTimeConverter;
import com.selvovo.connector.planview.ppmpro.model.PpmProCreateOrUpdateTimesheetEntriesRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProCreateOrUpdateTimesheetEntriesResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProDeleteTimesheetEntriesRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProDeleteTimesheetEntriesResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetTimeSheetForUsersResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProGetTimesheetForUsersRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProSelectEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProSelectEntityResponse;
import com.selvovo.connector.planview.ppmpro.model.PpmProTimesheet;
import com.selvovo.connector.planview.ppmpro.model.PpmProTimesheetEntry;
import com.selvovo.connector.planview.ppmpro.model.PpmProUpdateTimesheetEntriesRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProUpdateTimesheetEntriesResponse;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactHandleSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProArtifactSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldTemplates;
import com.selvovo.connector.planview.ppmpro.schema.PpmProPersonSchema;
import com.selvovo.connector.planview.ppmpro.schema.PpmProWorklogSchema;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProTimesheetUpdater {

	private final SoapClient soapClient;
	private static final String PRIMARY_ROLE_FIELD_ID = "1110";
	/**
	 * Shared formatter for hour strings, with at most two decimals and trailing zeros dropped; its
	 * rounding mode is set again on each use in getDurationString.
	 */
	private static final DecimalFormat DOUBLE_FORMAT = new DecimalFormat("#.##");

	public PpmProTimesheetUpdater(SoapClient soapClient) {
		this.soapClient = soapClient;
	}

	/**
	 * Handles removals first, then additions, then changes, each in list order; an exception from
	 * any step ends the run, so later worklogs are not sent.
	 */
	public void updateWorklogs(ArtifactDelta artifactDelta) {
		List<Worklog> removedWorklogs = artifactDelta.getWorklogsDelta().getRemovedValues();
		for (Worklog worklog : removedWorklogs) {
			removeWorklog(worklog);
		}
		List<Worklog> newWorklogs = artifactDelta.getWorklogsDelta().getNewValues();
		for (Worklog worklog : newWorklogs) {
			addWorklog(artifactDelta, worklog);
		}
		List<Worklog> changedWorklogs = artifactDelta.getWorklogsDelta().getChangedValues();
		for (Worklog worklog : changedWorklogs) {
			updateWorklog(artifactDelta, worklog);
		}
	}

	private void removeWorklog(Worklog worklog) {
		// Deletes one entry, named by the timesheet id and the entry id already stored on the
		// worklog, with no timesheet lookup.
		PpmProDeleteTimesheetEntriesRequest deleteEntriesRequest = new PpmProDeleteTimesheetEntriesRequest(
				worklog.getAttribute(PpmProWorklogSchema.TIMESHEET_ID),
				Arrays.asList(worklog.getAttribute(WorklogFields.ID)));
		soapClient.doCall(PpmProDeleteTimesheetEntriesResponse.class,
				deleteEntriesRequest);
	}

	private void addWorklog(ArtifactDelta artifactDelta, Worklog worklog) {
		String userId = worklog.getAttributeChecked(WorklogFields.WORKER)
				.getAttributeChecked(PpmProPersonSchema.ID);
		Date entryDate = worklog.getAttributeChecked(WorklogFields.START);
		// The start date is formatted with the same format that isInDateRange parses back, so the
		// lookup and the range test work on the same value.
		String dateString = PpmProDateTimeConverter.PPM_PRO_COMMENT_DATE_FORMAT.format(entryDate);

		@Nullable
		PpmProTimesheet timesheet = retrieveTimesheet(userId, dateString);
		if (timesheet == null) {
			throwTimesheetNotFoundConnectorException(userId, dateString);
		}

		// The throw helper never returns, but the compiler cannot tell, so checkNotNull narrows
		// the @Nullable type for the call.
		addTimesheetEntry(artifactDelta, worklog, userId, Preconditions.checkNotNull(timesheet));
	}

	/**
	 * Asks for the user's timesheets at the given date and returns the first whose range holds
	 * that date; an empty reply throws, while a non-empty reply with no match returns null, which
	 * addWorklog turns into the same exception.
	 */
	@Nullable
	private PpmProTimesheet retrieveTimesheet(String userId, String dateString) {
		PpmProGetTimesheetForUsersRequest getTimesheetForUsersRequest = new PpmProGetTimesheetForUsersRequest(
				Arrays.asList(userId), dateString);

		PpmProGetTimeSheetForUsersResponse getTimesheetForUsersResponse = soapClient
				.doCall(PpmProGetTimeSheetForUsersResponse.class, getTimesheetForUsersRequest);

		List<PpmProTimesheet> timesheets = getTimesheetForUsersResponse.getTimesheets();

		if (timesheets.isEmpty()) {
			throwTimesheetNotFoundConnectorException(userId, dateString);
		}

		for (PpmProTimesheet timesheet : timesheets) {
			if (isInDateRange(timesheet, dateString)) {
				return timesheet;
			}
		}

		return null;
	}

	private boolean isInDateRange(PpmProTimesheet timesheet, String targetDateString) {
		Date targetDate = PpmProDateTimeConverter.PPM_PRO_COMMENT_DATE_FORMAT.parse(targetDateString);
		Date startDate = PpmProDateTimeConverter.PPM_PRO_COMMENT_DATE_FORMAT.parse(timesheet.getStartDate());
		Date endDate = PpmProDateTimeConverter.PPM_PRO_COMMENT_DATE_FORMAT.parse(timesheet.getEndDate());

		// Both ends are inclusive, so a date equal to the start or end date counts as inside.
		return targetDate.compareTo(startDate) >= 0 && targetDate.compareTo(endDate) <= 0;
	}

	private void throwTimesheetNotFoundConnectorException(String userId, String dateString) {
		throw new ConnectorException("No matching timesheets for user " + userId + " on date " + dateString);
	}

	private void addTimesheetEntry(ArtifactDelta artifactDelta, Worklog worklog, String userId,
			PpmProTimesheet timesheet) {
		PpmProTimesheetEntry timesheetEntry = createPpmProTimesheetEntry(artifactDelta, worklog);

		// Wraps the single entry in a timesheet object that carries the found timesheet id and the
		// user id.
		PpmProTimesheet requestTimesheet = new PpmProTimesheet(Arrays.asList(timesheetEntry), timesheet.getTimeSheetId(), userId);
		PpmProCreateOrUpdateTimesheetEntriesRequest addEntryRequest = new PpmProCreateOrUpdateTimesheetEntriesRequest(
				requestTimesheet);
		soapClient.doCall(PpmProCreateOrUpdateTimesheetEntriesResponse.class, addEntryRequest);
	}

	private PpmProTimesheetEntry createPpmProTimesheetEntry(ArtifactDelta artifactDelta, Worklog worklog) {
		String dateString = PpmProDateTimeConverter.PPM_PRO_COMMENT_DATE_FORMAT
				.format(worklog.getAttributeChecked(WorklogFields.START));
		String duration = getDurationString(worklog);
		ArtifactHandle target = artifactDelta.toArtifact()
				.getAttributeChecked(PpmProFieldTemplates.PROJECT).getTarget();
		// checkNotNull fails fast with NullPointerException when the project link has no target.
		String projectId = Preconditions.checkNotNull(target).getAttributeChecked(
				PpmProArtifactHandleSchema.FORMATTED_ID);
		String taskId = artifactDelta.toArtifact().getAttributeChecked(PpmProArtifactSchema.FORMATTED_ID);
		String userId = worklog.getAttributeChecked(WorklogFields.WORKER)
				.getAttributeChecked(PpmProPersonSchema.ID);
		// Costs one extra SOAP call for every entry built, for added and changed worklogs alike.
		String userPrimaryRoleId = getPrimaryRoleId(userId);
		String timesheetId = null;
		// The ids are read only when the worklog schema defines them; otherwise they stay null in
		// the entry.
		if (worklog.getSchema().hasField(PpmProWorklogSchema.TIMESHEET_ID)) {
			timesheetId = worklog.getAttribute(PpmProWorklogSchema.TIMESHEET_ID);
		}
		String entryId = null;
		if (worklog.getSchema().hasField(PpmProWorklogSchema.ID)) {
			entryId = worklog.getAttribute(PpmProWorklogSchema.ID);
		}

		PpmProTimesheetEntry entry = new PpmProTimesheetEntry(dateString, duration, projectId, taskId,
				userPrimaryRoleId, timesheetId, entryId);
		return entry;
	}

	/**
	 * Converts the duration to hours with at most two decimals, rounding half up: 90 minutes gives
	 * "1.5", 60 gives "1", 40 gives "0.67" and 20 gives "0.33".
	 */
	private String getDurationString(Worklog worklog) {
		Duration duration = worklog.getAttributeChecked(WorklogFields.DURATION);
		double minutes = duration.getAsMinutes();

		DOUBLE_FORMAT.setRoundingMode(RoundingMode.HALF_UP);
		return DOUBLE_FORMAT.format(minutes / 60);
	}

	/**
	 * Selects the entity by user id, asks only for the PRIMARY_ROLE_FIELD_ID field and returns its
	 * raw value.
	 */
	private String getPrimaryRoleId(String userId) {
		PpmProSelectEntityRequest getRoleIdRequest = new PpmProSelectEntityRequest("11", userId);
		getRoleIdRequest.addFieldsToRetrieve(PRIMARY_ROLE_FIELD_ID);

		String primaryRoleField = soapClient.doCall(PpmProSelectEntityResponse.class, getRoleIdRequest)
				.getEntityObject().getElementValueById(PRIMARY_ROLE_FIELD_ID);
		return primaryRoleField;
	}

	/**
	 * Sends the rebuilt entry, with the ids stored on the worklog, as an update request and skips
	 * the timesheet lookup used for new worklogs.
	 */
	private void updateWorklog(ArtifactDelta artifactDelta, Worklog worklog) {
		PpmProTimesheetEntry entry = createPpmProTimesheetEntry(artifactDelta, worklog);
		PpmProUpdateTimesheetEntriesRequest updateEntriesRequest = new PpmProUpdateTimesheetEntriesRequest(entry);
		soapClient.doCall(PpmProUpdateTimesheetEntriesResponse.class, updateEntriesRequest);
	}
}
