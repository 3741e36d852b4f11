/*
 * Writes an artifact's worklog changes to Planview as Time Reported records through SOAP calls to
 * TimeReportedService. A worklog delta is checked first: the submission status must be set and,
 * unless allowed, no protected record may be touched. Removed worklogs are then deleted, and new
 * or changed ones are upserted with the configured submission status. Each Worklog becomes a
 * PVTimeReported keyed by this instance's activity key, the worker's resource code and the date,
 * with effort in minutes. Deletion first upserts any record not in status Entered back to Entered,
 * and the server-side check flags in every request come from JVM system properties.
 */
package com.selvovo.connector.planview.crud;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.primitives.Ints;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.WorklogsDelta;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.connector.planview.PlanviewIso8601CalendarDate;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.model.PlanviewReportedTimeIntegratedStatus;
import com.selvovo.connector.planview.model.timereported.DeleteTimeReportedRequest;
import com.selvovo.connector.planview.model.timereported.DeleteTimeReportedResponse;
import com.selvovo.connector.planview.model.timereported.PVTimeReported;
import com.selvovo.connector.planview.model.timereported.PVTimeReportedList;
import com.selvovo.connector.planview.model.timereported.PVTimeReportedOptions;
import com.selvovo.connector.planview.model.timereported.UpsertTimeReportedRequest;
import com.selvovo.connector.planview.model.timereported.UpsertTimeReportedResponse;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewPersonSchema;
import com.selvovo.connector.planview.schema.PlanviewRepositorySchema;
import com.selvovo.connector.planview.schema.PlanviewWorklogFields;
import com.selvovo.connector.planview.schema.PlanviewWorklogSchema;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlJoinType;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunction;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PlanviewWorklogs {
    /**
     * Names of JVM system properties; setting one to "true" (case ignored, as Boolean.getBoolean
     * reads it) turns off the matching server-side check in every upsert and delete request built
     * by newOptions.
     */
    public static final String DISABLE_ASSIGNMENT_MUST_EXIST_CHECK = "planview.disableAssignmentMustExistCheck";
    public static final String DISABLE_DATE_MUST_BE_EQUAL_TO_OR_AFTER_CUTOFF_CHECK = "planview.disableDateMustBeEqualToOrAfterCutoffCheck";
    public static final String DISABLE_STATUS_RULES_MUST_BE_FOLLOWED_CHECK = "planview.disableStatusRulesMustBeFollowedCheck";

    /**
     * Activity key written into every record; through PlanviewKeys.toCode it is also the activity
     * code used in protection messages and status queries.
     */
    private final String key;
    private final SoapClient client;
    /**
     * When true, each record carries the id of the worklog's PAYROLL_CODE attribute, read with
     * getAttributeChecked.
     */
    private final boolean isPayrollCodeRequired;

    /**
     * Entry point for syncing one artifact: the activity key is read from the artifact's KEY
     * field, so the delta must describe an artifact that already has one.
     */
    public static void updateWorklogs(ArtifactDelta delta, SoapClient client, String worklogSubmissionStatus,
            boolean updateProtectedWorklogs, boolean isPayrollCodeRequired) {
        String key = delta.toArtifact().getAttributeChecked(PlanviewArtifactFields.KEY);
        new PlanviewWorklogs(key, client, isPayrollCodeRequired).updateWorklogs(delta, worklogSubmissionStatus,
                updateProtectedWorklogs);
    }

    /**
     * Deletes every Time Reported record that PlanviewWorklogsCollector returns for the key, going
     * through the same Entered-then-delete path as removed worklogs.
     */
    public static void removeByArtifact(String key, SoapClient client, boolean isPayrollCodeRequired) {
        new PlanviewWorklogs(key, client, isPayrollCodeRequired).performRemoveAll(new PlanviewWorklogsCollector(key,
                client).collectTimeReported(isPayrollCodeRequired));
    }

    public PlanviewWorklogs(String key, SoapClient client, boolean isPayrollCodeRequired) {
        this.key = key;
        this.client = client;
        this.isPayrollCodeRequired = isPayrollCodeRequired;
    }

    @VisibleForTesting
    void updateWorklogs(ArtifactDelta delta, String worklogSubmissionStatus, boolean updateProtectedWorklogs) {
        WorklogsDelta worklogsDelta = delta.getWorklogsDelta();
        // An empty delta returns without checking the submission status, so an unset setting only
        // fails when there is something to write.
        if (!worklogsDelta.isEmpty()) {
            validateWorklogSubmissionStatus(worklogSubmissionStatus);
            // All validation runs before the first delete or upsert is sent, so a protected record
            // in any list aborts the whole update without writing; removals then go before
            // upserts.
            validateWorklogUpdate(worklogsDelta, updateProtectedWorklogs);
            performRemovalOfWorklogs(worklogsDelta.getRemovedValues());
            performUpsertOfWorklogsAccordingToStatus(worklogSubmissionStatus, worklogsDelta);
        }
    }

    private void validateWorklogSubmissionStatus(String worklogSubmissionStatus) {
        if (Strings.isNullOrEmpty(worklogSubmissionStatus)) {
            // The doubled quotes are MessageFormat escapes that print a single quote around the
            // setting label.
            throw new ConnectorException(MessageFormat.format(
                    "Worklogs cannot be updated until the repository setting ''{0}'' has been set.",
                    PlanviewRepositorySchema.WORKLOG_SUBMISSION_STATUS.getLabel()));
        }
    }

    private void validateWorklogUpdate(WorklogsDelta worklogsDelta, boolean updateProtectedWorklogs) {
        if (!updateProtectedWorklogs) {
            checkInsertable(worklogsDelta.getNewValues());
            checkUpdateableForOperation(worklogsDelta.getChangedValues(), "change");
            checkUpdateableForOperation(worklogsDelta.getRemovedValues(), "delete");
        }
    }

    private void performRemovalOfWorklogs(List<Worklog> worklogs) {
        if (worklogs.isEmpty()) {
            return;
        }
        // Removed records keep the status read from each worklog's INTEGRATED_STATUS attribute,
        // which lets setWorklogStatusesToEntered see whether a reset is needed.
        List<PVTimeReported> timesReported = worklogs
                .stream()
                .map((worklog) -> newTimeReported(getIntegratedStatus(worklog).name(), worklog))
                .collect(Collectors.toList());
        performRemoveAll(timesReported);
    }

    private void performUpsertOfWorklogsAccordingToStatus(String worklogSubmissionStatus, WorklogsDelta worklogsDelta) {
        // With Approved as submission status and at least one removal, the upsert uses the delta's
        // getAllNewValues alone and no changed list; otherwise new and changed worklogs are
        // upserted together. Example: status Approved with one removed and one changed worklog
        // takes the first branch.
        if (PlanviewReportedTimeIntegratedStatus.Approved.name().equals(worklogSubmissionStatus)
                && !worklogsDelta.getRemovedValues().isEmpty()) {
            performUpsertAll(worklogSubmissionStatus, worklogsDelta.getAllNewValues(), Collections
                    .<Worklog>emptyList());
        } else {
            performUpsertAll(worklogSubmissionStatus, worklogsDelta.getNewValues(), worklogsDelta.getChangedValues());
        }
    }

    private void performUpsertAll(String worklogSubmissionStatus, List<Worklog> added, List<Worklog> changed) {
        List<Worklog> worklogs = Stream.concat(added.stream(), changed.stream()).collect(Collectors.toList());
        // No request is sent when both lists are empty.
        if (worklogs.isEmpty()) {
            return;
        }
        List<PVTimeReported> timesReported = toPvTimeReported(worklogs, worklogSubmissionStatus);
        performUpsertAll(timesReported);
    }

    private List<PVTimeReported> toPvTimeReported(List<Worklog> worklogs, String worklogSubmissionStatus) {
        return worklogs.stream()
                .map((worklog) -> newTimeReported(worklogSubmissionStatus, worklog))
                .collect(Collectors.toList());
    }

    private void performRemoveAll(List<PVTimeReported> timesReported) {
        if (timesReported.isEmpty()) {
            return;
        }
        // Runs first and mutates the list in place, so the delete request always carries every
        // record with status Entered.
        setWorklogStatusesToEntered(timesReported);
        DeleteTimeReportedRequest request = new DeleteTimeReportedRequest();
        request.setTimesReported(new PVTimeReportedList(timesReported));
        request.setOptions(newOptions());
        client
                .createCall("TimeReportedService.svc")
                .soapAction(
                        "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03/"
                                + "ITimeReportedService/Delete")
                .execute(DeleteTimeReportedResponse.class, request);
    }

    private void setWorklogStatusesToEntered(List<PVTimeReported> timesReported) {
        // If every record is already Entered no extra call is made; otherwise all records,
        // including those already Entered, are set to Entered and sent in one upsert. Example:
        // statuses Entered and Approved give one upsert of both records, then the delete.
        if (timesReported
                .stream()
                .allMatch(
                        (timeReported) -> PlanviewReportedTimeIntegratedStatus.Entered.name()
                                .equals(timeReported.getIntegratedStatus()))) {
            return;
        }
        timesReported.stream().forEach((timeReported) -> changeWorklogStatusToEntered(timeReported));
        performUpsertAll(timesReported);
    }

    private void changeWorklogStatusToEntered(PVTimeReported timeReported) {
        timeReported.setIntegratedStatus(PlanviewReportedTimeIntegratedStatus.Entered.name());
    }

    private void performUpsertAll(List<PVTimeReported> timesReported) {
        UpsertTimeReportedRequest request = new UpsertTimeReportedRequest();
        request.setTimesReported(new PVTimeReportedList(timesReported));
        request.setOptions(newOptions());
        client
                .createCall("TimeReportedService.svc")
                .soapAction(
                        "http://schemas.planview.com/PlanviewEnterprise/Services/TimeReportedService/2013/03/"
                                + "ITimeReportedService/Upsert").execute(UpsertTimeReportedResponse.class, request);
    }

    private Integer getDuration(Worklog worklog) {
        Duration duration = worklog.getAttributeChecked(PlanviewWorklogFields.duration().create());
        // Effort is sent in whole minutes; Ints.checkedCast throws IllegalArgumentException
        // instead of wrapping when the minute count exceeds int range. Example: a duration of 1 h
        // 30 min gives 90.
        return Ints.checkedCast(duration.getAsMinutes());
    }

    private String getResourceKey(Worklog worklog) {
        PersonHandle person = worklog.getAttributeChecked(PlanviewWorklogFields.worker().create());
        // The worker's RESOURCE_CODE is turned into a resource key; PlanviewKeys.toCode turns it
        // back into a code for messages and queries.
        return PlanviewKeys.toPersonKey(person.getAttributeChecked(PlanviewPersonSchema.RESOURCE_CODE));
    }

    @VisibleForTesting
    PVTimeReportedOptions newOptions() {
        // The properties are read on each call, so a changed property affects the next request
        // without rebuilding the object.
        boolean assignmentCheckEnabled = isAssignmentMustExistCheckEnabled();
        boolean dateCheckEnabled = isDateMustBeEqualToOrAfterCutoffCheckEnabled();
        boolean statusRuleCheckEnabled = isStatusRulesMustBeFollowedCheckEnabled();
        PVTimeReportedOptions options = new PVTimeReportedOptions();
        options.setAssignmentMustExist(assignmentCheckEnabled);
        options.setDateMustBeEqualToOrAfterCutoff(dateCheckEnabled);
        options.setStatusRulesMustBeFollowed(statusRuleCheckEnabled);
        return options;
    }

    private boolean isAssignmentMustExistCheckEnabled() {
        // Boolean.getBoolean is false when the property is absent, so the check stays enabled by
        // default.
        return !Boolean.getBoolean(DISABLE_ASSIGNMENT_MUST_EXIST_CHECK);
    }

    private boolean isDateMustBeEqualToOrAfterCutoffCheckEnabled() {
        return !Boolean.getBoolean(DISABLE_DATE_MUST_BE_EQUAL_TO_OR_AFTER_CUTOFF_CHECK);
    }

    private boolean isStatusRulesMustBeFollowedCheckEnabled() {
        return !Boolean.getBoolean(DISABLE_STATUS_RULES_MUST_BE_FOLLOWED_CHECK);
    }

    private PVTimeReported newTimeReported(String worklogSubmissionStatus, Worklog worklog) {
        String resourceKey = getResourceKey(worklog);
        Date date = worklog.getAttributeChecked(PlanviewWorklogFields.date().create());
        PVTimeReported time = new PVTimeReported();
        time.setActivityKey(key);
        time.setResourceKey(resourceKey);
        // The worklog date is converted with PlanviewQueries.toXmlDate for the SOAP payload.
        time.setDate(PlanviewQueries.toXmlDate(date));
        time.setActualEffort(getDuration(worklog));
        // The status comes from the caller: for removals it is the worklog's current status, for
        // upserts the configured submission status.
        time.setIntegratedStatus(worklogSubmissionStatus);
        if (isPayrollCodeRequired) {
            time.setPayrollCodeKey(worklog.getAttributeChecked(PlanviewWorklogSchema.PAYROLL_CODE)
                    .getId());
        }
        return time;
    }

    /**
     * Changed and removed worklogs are checked against the status stored on the worklog itself,
     * with no server query.
     */
    private void checkUpdateableForOperation(List<Worklog> worklogs, String operation) {
        for (Worklog worklog : worklogs) {
            checkWorklogProtected(operation, worklog, PlanviewKeys.toCode(key), getIntegratedStatus(worklog));
        }
    }

    private void checkInsertable(List<Worklog> worklogs) {
        for (Worklog worklog : worklogs) {
            // New worklogs are checked against the status found on the server for the same
            // activity, resource and period, one query per worklog.
            checkWorklogProtected("create", worklog, PlanviewKeys.toCode(key), retrieveIntegratedStatus(worklog));
        }
    }

    private void checkWorklogProtected(String operation, Worklog worklog, String code,
            PlanviewReportedTimeIntegratedStatus status) {
        // Only statuses whose isProtected is true block the operation; the message names the
        // operation verb, activity and resource codes, ISO date, and the status code and name.
        if (status.isProtected()) {
            String resourceKey = getResourceKey(worklog);
            Date date = worklog.getAttributeChecked(PlanviewWorklogSchema.DATE);
            throw new ConnectorException(MessageFormat.format(
                    "Cannot {0} Timed Reported record for activity ''{1}'' and resource ''{2}'' at date ''{3}''. "
                            + "Time sheet has integrate status code ''{4}'' ({5}).", operation, code,
                    PlanviewKeys.toCode(resourceKey), PlanviewIso8601CalendarDate.format(date), status.getCode(), status.name()));
        }
    }

    private PlanviewReportedTimeIntegratedStatus getIntegratedStatus(Worklog worklog) {
        // Maps the option id stored on the worklog to the enum through getStatus.
        String code = worklog.getAttributeChecked(PlanviewWorklogSchema.INTEGRATED_STATUS).getId();
        return PlanviewReportedTimeIntegratedStatus.getStatus(code);
    }

    private PlanviewReportedTimeIntegratedStatus retrieveIntegratedStatus(Worklog worklog) {
        String resourceKey = getResourceKey(worklog);
        PlanviewSqlQueryFunction date = PlanviewSqlQueryFunctions.date(worklog
                .getAttributeChecked(PlanviewWorklogSchema.DATE));
        // Left-joins time_reported to user_period on period number and keeps rows for this
        // activity and resource whose period starts on or before and finishes on or after the
        // worklog date, so the date selects the period that contains it.
        PlanviewSqlQueryResult queryResult = PlanviewSqlQueries
                .select("integrate_status")
                .from(
                        PlanviewSqlQueries.table("time_reported", "t"))
                .join(
                        PlanviewSqlQueries.join(
                                PlanviewSqlJoinType.LEFT,
                                PlanviewSqlQueries.table("user_period", "p"),
                                PlanviewSqlQueries.eq("p.period_number", PlanviewSqlQueryFunctions.column("t.period_number"))))
                .where(PlanviewSqlQueries.eq("t.activity_code", PlanviewSqlQueryFunctions.string(PlanviewKeys.toCode(key))))
                .where(PlanviewSqlQueries.eq("t.resource_code", PlanviewSqlQueryFunctions.string(PlanviewKeys.toCode(resourceKey))))
                .where(PlanviewSqlQueries.lessOrEqual("p.period_start", date))
                .where(PlanviewSqlQueries.greaterOrEqual("p.period_finish", date))
                .process(new PlanviewSoapQueryProcessor(client));
        // Zero rows and more than one row are both treated as no existing time sheet and give
        // None.
        if (queryResult.getRows().size() != 1) {
            return PlanviewReportedTimeIntegratedStatus.None;
        }
        // Exactly one row remains here, so getOnlyElement cannot fail; the row is read as a map
        // keyed by column name.
        String statusCode = (String) ((Map<?, ?>) Iterables.getOnlyElement(queryResult.getRows())).get("integrate_status");
        return PlanviewReportedTimeIntegratedStatus.getStatus(statusCode);
    }
}
