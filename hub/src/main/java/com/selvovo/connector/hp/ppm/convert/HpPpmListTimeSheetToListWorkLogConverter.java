/*
 * Turns a list of time sheets into worklogs for the scope task. A sheet's lines are kept only when
 * they name the scope task in the scope project. Sheets with no usable reporting method are
 * skipped. For each remaining sheet, its period start date is fetched over REST. Each non-zero
 * daily effort on a kept line becomes one worklog, dated by its day offset from the period start,
 * with a duration derived from the hours or days reporting method.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.connector.hp.ppm.HpPpmDateConverter;
import com.selvovo.connector.hp.ppm.HpPpmUrlBuilder;
import com.selvovo.connector.hp.ppm.crud.HpPpmWorklogReportingMethod;
import com.selvovo.connector.hp.ppm.model.TimeSheet;
import com.selvovo.connector.hp.ppm.model.TimeSheetLine;
import com.selvovo.connector.hp.ppm.model.WorklogId;
import com.selvovo.connector.hp.ppm.model.rest.TimePeriod;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFieldTemplates;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmListTimeSheetToListWorkLogConverter implements ToEntityValueConverter<List<TimeSheet>, List<Worklog>> {

    @Inject
    private RestClient restClient;
    @Inject
    private WorklogBuilder worklogBuilder;
    @Inject
    private PersonHandleBuilder personHandleBuilder;
    @Inject
    private Conversions conversions;

    @Override
    public List<Worklog> toEntityValue(Entity scope, Field<List<Worklog>> field, List<TimeSheet> fieldValue) {
        List<Worklog> worklogs = new ArrayList<Worklog>();
        for (TimeSheet timeSheet : fieldValue) {
            List<TimeSheetLine> linesForTask = getTimeSheetLinesForTask(timeSheet, scope);
            // Line filtering is local, so the REST period lookup only runs for supported sheets
            // that have at least one matching line.
            if (isTimeSheetOptionsSupported(timeSheet) && !linesForTask.isEmpty()) {
                Date timeSheetStartDate = getTimeSheetStartDate(timeSheet);
                worklogs.addAll(convertToWorklogs(timeSheet, timeSheetStartDate, linesForTask));
            }
        }
        return worklogs;
    }

    private List<Worklog> convertToWorklogs(TimeSheet timeSheet, Date timeSheetStartDate,
            List<TimeSheetLine> linesForTask) {
        PersonHandle resource = personHandleBuilder.newEmptyBuilder().id(timeSheet.getResourceId()).create();
        // A UTC calendar is used so that adding one day always moves exactly 24 hours, with no
        // daylight-saving shifts.
        Calendar currentWorklogCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        List<Worklog> worklogs = new ArrayList<Worklog>();
        for (TimeSheetLine line : linesForTask) {
            // each line's efforts start on the first day of the time sheet period
            currentWorklogCalendar.setTime(timeSheetStartDate);
            List<Double> efforts = line.getTimeActuals().getEfforts();
            // Index i is the day offset: for a period starting on day D, efforts [2.0, 0.0, 1.5]
            // yield worklogs dated D and D+2.
            for (int i = 0; i < efforts.size(); ++i) {
                Double effort = efforts.get(i);
                // Null and zero efforts create no worklog, but the day still advances below so
                // that later indexes keep their dates.
                if (effort != null && !effort.equals(0.0)) {
                    // The id is built from the sheet id, line id and day index, which together
                    // identify a single effort cell.
                    String workLogId = new WorklogId(timeSheet.getTimeSheetId(), line.getTimeSheetLineId(), i)
                            .toString();
                    // The reporting method cannot be null here, because
                    // isTimeSheetOptionsSupported already rejected sheets without one.
                    worklogs.add(convertToWorklog(workLogId, resource, effort, currentWorklogCalendar.getTime(),
                            Preconditions.checkNotNull(timeSheet.getBucketReportMethod()),
                            timeSheet.getWorkdayHours()));
                }
                currentWorklogCalendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return worklogs;
    }

    private Worklog convertToWorklog(String id, PersonHandle resource, Double effort, Date date,
            HpPpmWorklogReportingMethod timeUnit, @Nullable Double workdayHours) {
        ToEntityValueConversion forEntity = conversions.forEntity(worklogBuilder);
        forEntity.convert(id).applyTo(WorklogFields.ID);
        forEntity.convert(resource).applyTo(WorklogFields.WORKER);
        // Hours are floored to whole minutes: 1.26 hours is 75.6 minutes and becomes 75. Any
        // reporting method other than HOURS or DAYS sets no duration.
        if (timeUnit == HpPpmWorklogReportingMethod.HOURS) {
            long effortInMinutes = (long) (Math.floor(effort * 60));
            Duration duration = Duration.create(effortInMinutes, TimeUnit.MINUTES);
            forEntity.convert(duration).applyTo(WorklogFields.DURATION);
        } else if (timeUnit == HpPpmWorklogReportingMethod.DAYS) {
            // Days are scaled by the workday hours and rounded to milliseconds: 0.5 days at 8
            // hours gives 0.5*8*3600000 = 14400000 ms. Workday hours are present because sheets
            // using DAYS without them were skipped.
            long effortInMilliseconds = Math.round(effort * Preconditions.checkNotNull(workdayHours) * 60 * 60 * 1000);
            Duration duration = Duration.create(effortInMilliseconds, TimeUnit.MILLISECONDS);
            forEntity.convert(duration).applyTo(WorklogFields.DURATION);
        }
        forEntity.convert(date).applyTo(WorklogFields.START);
        return worklogBuilder.create();
    }

    private Date getTimeSheetStartDate(TimeSheet timeSheet) {
        // The period is fetched over REST for each supported sheet. Its start date is parsed as
        // UTC, and checkNotNull throws if that parse yields null.
        String url = new HpPpmUrlBuilder().forTimePeriod(timeSheet.getPeriodId()).toTimePeriodUrl();
        TimePeriod timePeriod = restClient.doGet(url, TimePeriod.class);
        return Preconditions.checkNotNull(HpPpmDateConverter.convertToDateFromUtcFormat(timePeriod.getStartDate()));
    }

    private List<TimeSheetLine> getTimeSheetLinesForTask(TimeSheet timeSheet, Entity scope) {
        final String taskType = HpPpmTypeOptionsOperation.TASK_TYPE.getId();
        final String projectId = scope.getAttributeChecked(ArtifactFields.PROJECT).getId();
        final Long taskId = scope.getAttributeChecked(HpPpmFieldTemplates.ID);
        List<TimeSheetLine> lines = new ArrayList<TimeSheetLine>();
        for (TimeSheetLine line : timeSheet.getTimeSheetLines()) {
            // The type is matched case-insensitively against the task type id, while the project
            // id and task id must match exactly.
            if (taskType.equalsIgnoreCase(line.getWorkItemType()) && projectId.equals(line.getWorkItemSet())
                    && taskId.equals(line.getWorkItemId())) {
                lines.add(line);
            }
        }
        return lines;
    }

    private boolean isTimeSheetOptionsSupported(TimeSheet timeSheet) {
        HpPpmWorklogReportingMethod reportingMethod = timeSheet.getBucketReportMethod();
        // DAYS needs workday hours to become a duration, so a sheet lacking them is unsupported.
        // Otherwise any non-null method except PERCENT is accepted.
        if (reportingMethod != null && reportingMethod == HpPpmWorklogReportingMethod.DAYS
                && timeSheet.getWorkdayHours() == null) {
            return false;
        }
        return (reportingMethod != null && reportingMethod != HpPpmWorklogReportingMethod.PERCENT);
    }
}
