/*
 * Builds CSV person-observation reports and hands each row to a consumer supplied by the caller.
 * The report methods other than outputHandlesReport send a header first, matching the shape of
 * their rows. The plain and metadata reports stream every stored record straight through the
 * formatter. The handle reports first collect person handle ids from the user count service. They
 * then buffer the matching records, group rows that look like the same person through the helper,
 * and emit one merged row per group.
 */
package com.selvovo.internal.hub.person.report;

import com.selvovo.hub.person.PersonObservationStorageService;
import com.selvovo.hub.person.UserCountService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.springframework.stereotype.Component;

@Component
class PersonObservationCsvReportService {

    private final PersonObservationStorageService storageService;
    private final PersonObservationRecordCsvReportFormatter formatter;

    private final UserCountService userCountService;
    private final PersonObservationCsvReportHelper personObservationCsvReportHelper;
    /**
     * Index of the handle id in rows from formatWithMetadataWithoutCount: six metadata columns (0
     * to 5), then person id (6), then handle id (7). The helper fills columns 0 to 8 only where
     * they are empty and merges the later columns.
     */
    private static final int PERSON_HANDLE_KEY_INDEX = 7;

    public void outputReport(final Consumer<List<String>> reportConsumer) {
        reportConsumer.accept(formatter.getHeaderRow());
        // Each row matches HEADER_ROW: eleven base columns with no metadata.
        storageService.visitAllRecords((record) -> reportConsumer.accept(formatter.format(record)));
    }

    public void outputReportIncludingMetadata(final Consumer<List<String>> reportConsumer) {
        reportConsumer.accept(formatter.getHeaderRowIncludingMetadata());

        storageService.visitAllRecordsIncludingMetadata((record) -> {
            // Optional.empty leaves off the two exclusion columns, matching the 17-column header
            // from getHeaderRowIncludingMetadata.
            reportConsumer.accept(formatter.formatWithMetadata(record, Optional.empty()));
        });
    }

    public void outputReportIncludingMetadataAndExcludedFromUserCountColumn(final LocalDate startDate,
            final LocalDate endDate, final Consumer<List<String>> reportConsumer) {
        reportConsumer.accept(formatter.getHeaderRowIncludingMetadataAndExcludedFromUserCountColumn());

        storageService.visitRecordsIncludingMetadata(startDate, endDate, (record) -> {
            // An empty reason list is still wrapped in an Optional, giving No and an empty reason
            // cell, so every row keeps the 19 columns of the header.
            final List<UserCountService.ExclusionReason> exclusionReasons = userCountService
                    .isObservationExcludedByCategorizedFields(record);
            reportConsumer.accept(formatter.formatWithMetadata(record, Optional.of(exclusionReasons)));
        });
    }

    public void outputUnreconciledHandlesReport(final LocalDate startDate, final LocalDate endDate,
            final Consumer<List<String>> reportConsumer) {
        // This 16-column header has no count and no exclusion columns, matching the rows built
        // with includeExclusionInfo false.
        reportConsumer.accept(formatter.getHeaderNonRowIncludingMetadata());

        final List<String> personHandleIds = new ArrayList<>();
        // Records without a person handle id are skipped; only the collected ids decide which
        // stored records get reported.
        userCountService.visitUnreconciledPersons(startDate, endDate, (record) -> {
            if (record.getPersonHandleId().isPresent()) {
                personHandleIds.add(record.getPersonHandleId().get());
            }
        });
        outputHandlesReport(startDate, endDate, reportConsumer, personHandleIds, false);
    }

    public void outputReconciledHandlesReport(final LocalDate startDate, final LocalDate endDate,
            final Consumer<List<String>> reportConsumer) {
        reportConsumer.accept(formatter.getHeaderNonRowIncludingMetadata());

        final List<String> personHandleIds = new ArrayList<>();
        // The same collection as the unreconciled report, over reconciled persons. An id collected
        // twice changes nothing below, since filtering only tests membership.
        userCountService.visitReconciledPersons(startDate, endDate, (record) -> {
            if (record.getPersonHandleId().isPresent()) {
                personHandleIds.add(record.getPersonHandleId().get());
            }
        });
        outputHandlesReport(startDate, endDate, reportConsumer, personHandleIds, false);
    }

    public void outputUnmatchedHandlesReport(final LocalDate startDate, final LocalDate endDate,
            final Consumer<List<String>> reportConsumer) {
        // This header adds the two exclusion columns, which is why this report passes
        // includeExclusionInfo true.
        reportConsumer.accept(formatter.getHeaderUnmatchingIncludingMetadataAndExcludedFromUserCountColumn());

        final List<String> personHandleIds = new ArrayList<>();
        userCountService.visitUnmatchedPersons(startDate, endDate, (record) -> {
            if (record.getPersonHandleId().isPresent()) {
                personHandleIds.add(record.getPersonHandleId().get());
            }
        });
        outputHandlesReport(startDate, endDate, reportConsumer, personHandleIds, true);
    }

    /*
     * This method is used to output a report of the given person handles that
     * has been grouped by user fields.
     */
    public void outputHandlesReport(final LocalDate startDate, final LocalDate endDate,
            final Consumer<List<String>> reportConsumer, final List<String> personHandleIds,
            final boolean includeExclusionInfo) {
        // Rows are buffered rather than streamed because grouping needs every matching row before
        // any merged row can be written. This method sends no header, so callers must send it
        // first.
        final List<List<String>> userCountsReport = new ArrayList<>();
        storageService.visitRecordsIncludingMetadata(startDate, endDate, (record) -> {
            // Only records whose handle id is in the list are kept; an empty list yields no rows.
            if (personHandleIds.contains(record.getHandleId())) {
                userCountsReport.add(formatter.formatWithMetadataWithoutCount(record,
                        includeExclusionInfo ? Optional.of(userCountService
                                .isObservationExcludedByCategorizedFields(record)) : Optional.empty()));
            }
        });

        // Rows are keyed by the first of email, username or repository person id that validates as
        // an email. The display name is used instead when it is an email and a repository person
        // id exists; otherwise the key is the handle id. Groups come out in the map's order, not
        // record order.
        final Map<String, List<List<String>>> groupedList = personObservationCsvReportHelper.groupUsers(userCountsReport);

        // For example, two rows of one person with repository ids r1 and r2 give one row reading
        // r1,r2, while r1 twice stays r1. Empty first-row cells up to the connector column are
        // filled from later rows.
        personObservationCsvReportHelper.combineGroupedRows(groupedList, reportConsumer, PERSON_HANDLE_KEY_INDEX);
    }

    PersonObservationCsvReportService(final PersonObservationStorageService storageService,
            final PersonObservationRecordCsvReportFormatter formatter, final UserCountService userCountService,
            final PersonObservationCsvReportHelper personObservationCsvReportHelper) {
        super();
        this.storageService = storageService;
        this.formatter = formatter;
        this.userCountService = userCountService;
        this.personObservationCsvReportHelper = personObservationCsvReportHelper;
    }

}
