/*
 * Reads the timesheet entries recorded against one artifact and turns them into Worklog values.
 * retrieveWorklogs first requires the repository's hours-per-day setting to be present. It then
 * runs a paged entity query for Timesheet records linked to the artifact and maps each returned
 * item to a Worklog through the shared conversions. Durations arrive as a unit and value pair and
 * are turned into milliseconds with two-decimal rounding. Day-based durations depend on the
 * hours-per-day setting, which is parsed again each time it is needed.
 */
package com.selvovo.connector.clarizen.crud;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Doubles;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.connector.clarizen.ClarizenRepositorySchema;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequest;
import com.selvovo.connector.clarizen.model.query.ClarizenQueryRequestBuilder;
import com.selvovo.connector.clarizen.schema.ClarizenWorklogSchema;
import com.selvovo.connector.clarizen.search.ClarizenPostRequestPaginationHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Clarizen timesheets internally in their API are represented as entities of type "Timesheet". However, this class
 * retrieves Worklog objects.
 */
public class ClarizenWorklogRetriever {
    private final RestClient client;
    private final WorklogBuilder worklogBuilder;
    private final Conversions conversions;
    private final ArtifactRepository repository;

    public ClarizenWorklogRetriever(RestClient client, WorklogBuilder worklogBuilder, Conversions conversions,
            ArtifactRepository repository) {
        this.client = client;
        this.worklogBuilder = worklogBuilder;
        this.conversions = conversions;
        this.repository = repository;
    }

    public List<Worklog> retrieveWorklogs(ArtifactWorkingCopy workingCopy) {
        // The check runs before any request, so it fails even when no returned entry is measured
        // in days; only presence is tested here, and the numeric value is validated later in
        // getHoursPerDay.
        if (repository.isAttributeEmpty(ClarizenRepositorySchema.HOURS_PER_DAY)) {
            throw new ConnectorException(
                    "Unable to retrieve timesheets. The value for 'Timesheet Hours Per Day' is missing. Check your repository settings before trying again.");
        }

        List<ClarizenItem> items = retrieveWorklogItems(workingCopy);

        return convertItemsToWorklogs(items);
    }

    private List<ClarizenItem> retrieveWorklogItems(ArtifactWorkingCopy workingCopy) {
        return new ClarizenPostRequestPaginationHandler(client, getTimesheetQueryRequest(workingCopy))
                .doPostPaged("/data/entityQuery");
    }

    private ClarizenQueryRequest getTimesheetQueryRequest(ArtifactWorkingCopy workingCopy) {
        // buildWorklog reads these four selected fields plus the item's external ID; entries come
        // back newest first by worklog date.
        return new ClarizenQueryRequestBuilder().forEntityType("Timesheet")
                .selectFields(ImmutableSet.of("ReportedBy", "CreatedBy", "Duration", "ReportedDate"))
                .whereEquals("WorkItem", ClarizenTypeIdUtility.buildTypeId(workingCopy.toHandle()))
                .orderByDescending(ClarizenWorklogSchema.DATE).create();
    }

    private List<Worklog> convertItemsToWorklogs(List<ClarizenItem> items) {
        return items.stream().map(item -> buildWorklog(item)).collect(Collectors.toList());
    }

    private Worklog buildWorklog(ClarizenItem worklogItem) {
        // A fresh empty builder per item keeps entries independent; the injected builder is used
        // here only to create new builders.
        WorklogBuilder builder = worklogBuilder.newEmptyBuilder();
        ToEntityValueConversion conversion = conversions.forEntity(builder);

        conversion.convert(worklogItem.getIdFromMapAttribute("CreatedBy")).applyTo(ClarizenWorklogSchema.CREATOR);
        conversion.convert(worklogItem.getIdFromMapAttribute("ReportedBy")).applyTo(ClarizenWorklogSchema.WORKER);
        conversion.convert(worklogItem.getAttributeAsString("ReportedDate")).applyTo(ClarizenWorklogSchema.DATE);
        conversion.convert(worklogItem.getExternalId()).applyTo(ClarizenWorklogSchema.ID);
        builder.setAttribute(WorklogFields.DURATION, getDurationFromItem(worklogItem));

        return builder.create();
    }

    private Duration getDurationFromItem(ClarizenItem worklogItem) {
        // A missing Duration map fails here with a NullPointerException; a non-numeric "value"
        // entry makes parseDouble throw NumberFormatException.
        Map<String, String> durationMap = (Map) Preconditions.checkNotNull(worklogItem.getAttributeAsMap("Duration"));
        Double milliseconds = convertToMilliseconds(durationMap.get("unit"),
                Double.parseDouble(durationMap.get("value")));
        // longValue drops any fractional millisecond, so 1234.9 ms becomes 1234 ms.
        return Duration.create(milliseconds.longValue(), TimeUnit.MILLISECONDS);

    }

    /**
     *
     * @param unit
     *            can be {@code "Days"}, {@code "Hours"} or {@code "Minutes"}
     * @param value
     *            measured per 'unit' defined by the {@code unit} parameter
     * @return {@code value} converted to milliseconds considering a {@code unit}
     */
    public Double convertToMilliseconds(String unit, Double value) {

        // Worked example: ("Hours", 1.255) rounds the value to 1.26 and returns 4,536,000 ms, and
        // ("Minutes", 90) returns 5,400,000 ms. Unit matching is case-sensitive, and a null unit
        // makes the switch throw a NullPointerException.
        switch (unit) {
        case "Minutes":
            return multiplyBy(value, 60000.0);
        case "Hours":
            return multiplyBy(value, 3.6E06);
        case "Days":

            // With 8 hours per day, a day is 28,800,000 ms, so ("Days", 0.5) gives 14,400,000 ms;
            // the hours-per-day value is itself rounded to two places first, so 7.555 counts as
            // 7.56.
            Double millisecondsPerDay = multiplyBy(this.getHoursPerDay(), 3.6E06);
            return multiplyBy(value, millisecondsPerDay);
        default:
            throw new ConnectorException(String.format("Incorrect format of Worklog unit found %s", unit));
        }
    }

    private Double getHoursPerDay() {
        Double hoursPerDay = Doubles.tryParse(repository.getAttributeChecked(ClarizenRepositorySchema.HOURS_PER_DAY));
        // Unparseable text makes tryParse return null, and values below 1, such as 0.5, are
        // rejected as well.
        if (hoursPerDay == null || hoursPerDay < 1) {
            throw new ConnectorException(MessageFormat.format(
                    "Failed to convert Timesheet duration using Hours Per Day value of {0}. Please provide a valid value greater than zero for the Timesheet Hours Per Day field in the repository connection settings.",
                    repository.getAttributeChecked(ClarizenRepositorySchema.HOURS_PER_DAY)));
        }
        return hoursPerDay;
    }

    private static Double multiplyBy(Double value, Double unitPerMilliseconds) {
        // Only the input value is rounded, half up to two decimals, before multiplying; the
        // product is not rounded, and the multiplication is done in BigDecimal before converting
        // back to double.
        BigDecimal roundedValue = roundToTwoDecimalPlaces(BigDecimal.valueOf(value));
        return roundedValue.multiply(BigDecimal.valueOf(unitPerMilliseconds)).doubleValue();
    }

    private static BigDecimal roundToTwoDecimalPlaces(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }
}
