/*
 * Converts worklogs between Project Server statusing data and the artifact model. On read, each
 * non-null statusing assignment triggers a ReadStatusTimephasedData SOAP call. Each returned row
 * with actual work becomes one worklog, built field by field through the injected conversions, and
 * the combined list is sorted by start. On write, each worklog becomes a ChangeXmlWorklogData that
 * spans its start day to the next day, with duration and worker converted through the same
 * conversions. DateToStringConverter formats dates as midnight timestamps in TIME_ZONE_UTC.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Dates;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.connector.microsoft.projectserver.ProjectServerConstants;
import com.selvovo.connector.microsoft.projectserver.model.soap.AssignmentTimephasedData;
import com.selvovo.connector.microsoft.projectserver.model.soap.ChangeXmlWorklogData;
import com.selvovo.connector.microsoft.projectserver.model.soap.ReadStatusTimephasedDataRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.ReadStatusTimephasedDataResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.StatusingAssignment;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerWorklogSchema;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerWorklogConverters {

    private ProjectServerWorklogConverters() {
        // utility class
    }

    /**
     * This is the read side: it fetches timephased status data for each assignment and flattens
     * the results into a single sorted worklog list.
     */
    static class WorklogToStatusingAssignmentConverter implements
            ToEntityValueConverter<List<StatusingAssignment>, List<Worklog>> {

        /**
         * Used only for worklog IDs; the eight-digit year, month and day part keeps IDs distinct
         * per assignment and per day.
         */
        private static final Dates FORMATTER = Dates.newDatesBuilder().withFormatPattern("yyyyMMdd").create();

        @Inject
        private WorklogBuilder worklogBuilder;

        @Inject
        private Conversions conversions;

        @Inject
        private SoapClient soapClient;

        @Override
        public @Nullable List<Worklog> toEntityValue(Entity entity, Field<List<Worklog>> entityField,
                List<StatusingAssignment> fromValue) {
            List<Worklog> worklogs = new ArrayList<>();
            for (StatusingAssignment assignment : fromValue) {
                // Null placeholder assignments are skipped before any SOAP call is made.
                if (assignment.isNull()) {
                    continue; // skip null assignment
                }

                // Each assignment costs one ReadStatusTimephasedData round trip, and the worklogs
                // from all assignments are gathered before sorting.
                worklogs.addAll(buildWorklogs(retrieveTimePhasedData(assignment)));
            }

            return sortWorklogs(worklogs);
        }

        @VisibleForTesting
        List<Worklog> sortWorklogs(List<Worklog> worklogs) {
            // Sorts ascending by start. ArrayList.sort is stable, so worklogs with equal starts
            // keep their assignment and row order. The list is sorted in place, and the same list
            // is returned.
            worklogs.sort((w1, w2) -> w1.getAttributeChecked(ProjectServerWorklogSchema.START)
                    .compareTo(w2.getAttributeChecked(ProjectServerWorklogSchema.START)));
            return worklogs;
        }

        private List<AssignmentTimephasedData> retrieveTimePhasedData(StatusingAssignment assignment) {
            ReadStatusTimephasedDataRequest timephasedRequest = new ReadStatusTimephasedDataRequest(assignment);
            // Posts to the Statusing service path with the ReadStatusTimephasedData SOAPAction and
            // returns the timephased rows from the response body.
            return soapClient
                    .createCall(ProjectServerSoapService.Statusing.getPath())
                    .soapAction(
                            "http://schemas.microsoft.com/office/project/server/webservices/Statusing/ReadStatusTimephasedData")
                    .execute(ReadStatusTimephasedDataResponse.class, timephasedRequest).getBody()
                    .getTimephasedData();
        }

        private List<Worklog> buildWorklogs(List<AssignmentTimephasedData> timephasedData) {
            List<Worklog> worklogs = new ArrayList<>();
            for (AssignmentTimephasedData data : timephasedData) {
                if (data.hasActualWork()) {
                    worklogs.add(buildWorklog(data));
                }
            }
            return worklogs;
        }

        private Worklog buildWorklog(AssignmentTimephasedData data) {
            // The injected builder serves only as a factory; each row gets its own empty builder,
            // so values never carry over from one worklog to the next.
            WorklogBuilder builder = worklogBuilder.newEmptyBuilder();
            // The conversion is bound to this builder, so each applyTo below writes a converted
            // value into it.
            ToEntityValueConversion conversion = conversions.forEntity(builder);

            // The ID, start, duration and worker are each converted from their raw Project Server
            // form to the field's type by the registered converters before create() is called.
            apply(conversion, WorklogFields.ID, computeWorklogId(data));
            apply(conversion, WorklogFields.START, data.getTimeByDay());
            apply(conversion, WorklogFields.DURATION, data.getAssignmentActualWork());
            apply(conversion, WorklogFields.WORKER, data.getResourceUID());

            return builder.create();
        }

        private void apply(ToEntityValueConversion conversion, FieldTemplate<?> field, @Nullable Object value) {
            conversion.convert(value).applyTo(field);
        }

        /**
         * The ID is the assignment UID, then an underscore, then the day of getTimeByDay, read as
         * epoch milliseconds and formatted as yyyyMMdd.
         */
        private static String computeWorklogId(AssignmentTimephasedData data) {
            return MessageFormat.format("{0}_{1}", data.getAssignmentUID(), FORMATTER.format(new Date(data
                    .getTimeByDay())));
        }

    }

    /**
     * This is the write side: it maps each worklog, in list order, to exactly one
     * ChangeXmlWorklogData.
     */
    static class WorklogToChangeXmlWorklogDataConverter implements
            ToModelValueConverter<List<Worklog>, List<ChangeXmlWorklogData>> {

        @Inject
        private Conversions conversions;

        @Override
        public @Nullable List<ChangeXmlWorklogData> toModelValue(Entity entity,
                Field<List<Worklog>> entityField, List<Worklog> fromList) {
            return fromList.stream().map(entry -> convertToChangeXmlWorklogData(entry))
                    .collect(Collectors.toList());
        }

        private ChangeXmlWorklogData convertToChangeXmlWorklogData(Worklog from) {
            ToModelValueConversion conversion = conversions.forEntity(from);
            // Start and finish both go through the START field's conversion, so the two strings
            // share the format that field's String converter produces.
            String start = conversion.convertValueOf(WorklogFields.START).to(String.class);
            // The finish is the start plus one calendar day, so each entry covers a single day.
            Date nextDay = toNextDay(from.getAttributeChecked(WorklogFields.START));
            String finish = conversion.convert(WorklogFields.START, nextDay).to(String.class);

            // checkNotNull throws NullPointerException if the duration converts to null; the
            // worker UUID below may be null.
            long pwu = Preconditions.checkNotNull(conversion.convertValueOf(WorklogFields.DURATION).to(Long.class));
            UUID resourceId = conversion.convertValueOf(WorklogFields.WORKER).to(UUID.class);
            return new ChangeXmlWorklogData(start, finish, pwu, resourceId);
        }

        private static Date toNextDay(Date start) {
            // Adding one DATE in this calendar moves the same wall-clock time to the next day in
            // TIME_ZONE_UTC.
            Calendar calendar = Calendar.getInstance(ProjectServerConstants.TIME_ZONE_UTC);
            calendar.setTime(start);
            calendar.add(Calendar.DATE, 1);
            return calendar.getTime();
        }

    }

    /**
     * Formats a date as the start of its day in TIME_ZONE_UTC, with no offset and no milliseconds
     * in the text.
     */
    static class DateToStringConverter implements ToModelValueConverter<Date, String> {

        private static final Dates DATES_FOR_WORKLOG_UPDATE = Dates.newDatesBuilder()
                .withTimeZone(ProjectServerConstants.TIME_ZONE_UTC).withFormatPattern("yyyy-MM-dd'T'HH:mm:ss").create();

        @Override
        public @Nullable String toModelValue(Entity entity, Field<Date> entityField, Date fromValue) {
            // The reading zone and the target zone are both TIME_ZONE_UTC, so removeTime only
            // truncates to midnight. The output therefore ends in T00:00:00, and a null input
            // yields null.
            Date date = new ProjectServerTimeComponentRemover(ProjectServerConstants.TIME_ZONE_UTC)
                    .removeTime(fromValue);
            return date == null ? null : DATES_FOR_WORKLOG_UPDATE.format(date);
        }

    }
}
