/*
 * Turns person observation records into lists of CSV cells and supplies the header list matching
 * each row shape. Rows and headers are built from the same pieces: an optional six-column metadata
 * prefix, the base observation columns with or without the count, and an optional pair of
 * exclusion columns. Column order is fixed only by the order of the add calls, so each format
 * method must be paired with its matching header getter.
 */
package com.selvovo.internal.hub.person.report;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.person.PersonHandleRecord;
import com.selvovo.hub.person.PersonObservationRecord;
import com.selvovo.hub.person.PersonObservationRecordWithMetadata;
import com.selvovo.hub.person.UserCountService;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class PersonObservationRecordCsvReportFormatter {

    /**
     * This order must match the metadata added by both formatWithMetadata methods and the helper's
     * grouping indexes: display name 2, email 3, username 4, repository person id 5.
     */
    private static final List<String> METADATA_HEADERS = ImmutableList.of("First Name", "Last Name", "Display Name",
            "Email", "Username", "Repository Person ID");

    /**
     * Read only by getHeaderRowWithMetadataOnly; its order differs from METADATA_HEADERS.
     */
    private static final List<String> METADATA_ONLY_REPORT_HEADERS = ImmutableList.of("Repository Person ID", "Email",
            "Username", "Display Name", "First Name", "Last Name");

    private static final List<String> HEADER_ROW = ImmutableList.of(
            "Tasktop Generated Person Identifier",
            "Tasktop Generated Repository Person Identifier", "Connector",
            "Repository ID", "Repository Label", "Integration Name",
            "Collection Project", "Repository Fields", "Model Fields",
            "Observations", "Month");

    /**
     * HEADER_ROW without Observations, matching the base columns of
     * formatWithMetadataWithoutCount.
     */
    private static final List<String> HEADER_ROW_FOR_NON_RAW_REPORT = ImmutableList.of(
            "Tasktop Generated Person Identifier",
            "Tasktop Generated Repository Person Identifier", "Connector",
            "Repository ID", "Repository Label", "Integration Name",
            "Collection Project", "Repository Fields", "Model Fields", "Month");

    private static final String EXCLUDED_FROM_USER_COUNT_HEADER = "Excluded From User Count";
    private static final String EXCLUDED_REASON_COLUMN = "Reason for Exclusion";

    /**
     * Dates are cut to a year-month value, so all observations in the same UTC month share one
     * Month cell.
     */
    private static final DateTimeFormatter MONTH_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM", Locale.US);

    public List<String> format(final PersonObservationRecord personObservationRecord) {
        // ImmutableList rejects null elements, so each getter here must return non-null; this path
        // does not turn absent values into empty strings.
        return ImmutableList.of(personObservationRecord.getPersonId(),
                personObservationRecord.getHandleId(),
                personObservationRecord.getConnectorLabel(),
                personObservationRecord.getRepositoryId(),
                personObservationRecord.getRepositoryLabel(),
                personObservationRecord.getIntegrationScenarioName(),
                personObservationRecord.getCollectionPartitionLabel(),
                formatStrings(personObservationRecord.getRepositoryFieldNames()),
                formatStrings(personObservationRecord.getModelFieldNames()),
                formatInteger(personObservationRecord.getCount()),
                formatDate(personObservationRecord.getDate()));
    }

    public List<String> formatWithMetadata(final PersonObservationRecordWithMetadata personObservationRecord,
            final Optional<List<UserCountService.ExclusionReason>> excludedReasons) {
        // Absent optional metadata becomes an empty string, so all six metadata cells are present
        // and the base columns stay under their headers.
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        // add metadata
        builder.add(personObservationRecord.getFirstName().orElse(""), personObservationRecord.getLastName()
                .orElse(""), personObservationRecord.getDisplayName().orElse(""), personObservationRecord.getEmail()
                .orElse(""), personObservationRecord.getUsername().orElse(""), personObservationRecord
                .getRepositoryPersonId().orElse(""));

        // add base data
        builder.addAll(format(personObservationRecord));

        excludedReasons.ifPresent((e) -> {

            // Reasons A and B give Yes and "A, B", while an empty list gives No and an empty cell.
            // Optional.empty adds neither column.
            builder.add(formatBoolean(!e.isEmpty()));
            builder.add(e.stream().map(UserCountService.ExclusionReason::toString).collect(Collectors.joining(", ")));
        });

        return builder.build();
    }

    public List<String> formatWithMetadataWithoutCount(
            final PersonObservationRecordWithMetadata personObservationRecord,
            final Optional<List<UserCountService.ExclusionReason>> excludedReasons) {
        // Same layout as formatWithMetadata minus the count, giving 16 columns, or 18 with
        // exclusion info. The handle reports rely on the handle id sitting at index 7.
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        // add metadata
        builder.add(personObservationRecord.getFirstName().orElse(""), personObservationRecord.getLastName()
                .orElse(""), personObservationRecord.getDisplayName().orElse(""), personObservationRecord.getEmail()
                .orElse(""), personObservationRecord.getUsername().orElse(""), personObservationRecord
                .getRepositoryPersonId().orElse(""));

        // add base data
        builder.addAll(ImmutableList.of(personObservationRecord.getPersonId(),
                personObservationRecord.getHandleId(),
                personObservationRecord.getConnectorLabel(),
                personObservationRecord.getRepositoryId(),
                personObservationRecord.getRepositoryLabel(),
                personObservationRecord.getIntegrationScenarioName(),
                personObservationRecord.getCollectionPartitionLabel(),
                formatStrings(personObservationRecord.getRepositoryFieldNames()),
                formatStrings(personObservationRecord.getModelFieldNames()),
                formatDate(personObservationRecord.getDate())));

        excludedReasons.ifPresent((e) -> {

            builder.add(formatBoolean(!e.isEmpty()));
            builder.add(e.stream().map(UserCountService.ExclusionReason::toString).collect(Collectors.joining(", ")));
        });

        return builder.build();
    }

    public List<String> formatWithMetadataOnly(final PersonHandleRecord personHandleRecord) {
        // Seven values: person id, email, username, display name, first name, last name and person
        // handle id, each empty when absent.
        return ImmutableList.of(
                personHandleRecord.getPersonId().orElse(""),
                personHandleRecord.getEmail().orElse(""),
                personHandleRecord.getUsername().orElse(""),
                personHandleRecord.getDisplayName().orElse(""),
                personHandleRecord.getFirstName().orElse(""),
                personHandleRecord.getLastName().orElse(""),
                personHandleRecord.getPersonHandleId().orElse(""));
    }

    public List<String> getHeaderRow() {
        return HEADER_ROW;
    }

    public List<String> getHeaderRowWithMetadataOnly() {
        return METADATA_ONLY_REPORT_HEADERS;
    }

    public List<String> getHeaderRowIncludingMetadata() {
        // A new list on each call: six metadata headers, then the eleven base headers.
        return ImmutableList.<String> builder()
                .addAll(METADATA_HEADERS)
                .addAll(HEADER_ROW).build();
    }

    public List<String> getHeaderNonRowIncludingMetadata() {
        return ImmutableList.<String> builder()
                .addAll(METADATA_HEADERS)
                .addAll(HEADER_ROW_FOR_NON_RAW_REPORT).build();
    }

    public List<String> getHeaderRowIncludingMetadataAndExcludedFromUserCountColumn() {
        // Adds the two exclusion headers after the 17 metadata and base headers, for 19 in total.
        return ImmutableList.<String> builder()
                .addAll(getHeaderRowIncludingMetadata())
                .add(EXCLUDED_FROM_USER_COUNT_HEADER)
                .add(EXCLUDED_REASON_COLUMN)
                .build();
    }

    public List<String> getHeaderUnmatchingIncludingMetadataAndExcludedFromUserCountColumn() {
        // Adds the same exclusion pair after the 16-column layout without Observations, giving 18
        // headers to match the unmatched handle rows.
        return ImmutableList.<String> builder()
                .addAll(getHeaderNonRowIncludingMetadata())
                .add(EXCLUDED_FROM_USER_COUNT_HEADER)
                .add(EXCLUDED_REASON_COLUMN)
                .build();
    }

    private String formatDate(Date date) {
        // Converting to UTC fixes the month boundary whatever the server's zone is, so a local
        // time just before midnight can fall in the next month.
        final OffsetDateTime offset = OffsetDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
        return MONTH_FORMATTER.format(offset);
    }

    private String formatStrings(Set<String> strings) {
        // Values are joined in the set's iteration order with a comma and a space; an empty set
        // gives an empty cell.
        return Joiner.on(", ").join(strings);
    }

    private String formatInteger(int i) {
        return Integer.toString(i);
    }

    private String formatBoolean(final boolean b) {
        return b ? "Yes" : "No";
    }
}
