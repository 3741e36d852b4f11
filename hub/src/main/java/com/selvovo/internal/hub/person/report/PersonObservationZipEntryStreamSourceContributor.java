/*
 * Contributes the customer-usage-report.csv entry in the usage category, built by
 * outputReportIncludingMetadata. Each row is six person metadata columns followed by the eleven
 * base observation columns, one row per stored record after the header.
 */
package com.selvovo.internal.hub.person.report;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.applicationstate.CustomerUsageReport;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@CustomerUsageReport
class PersonObservationZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor {
    private final PersonObservationCsvReportService personObservationReportService;

    @Inject
    public PersonObservationZipEntryStreamSourceContributor(
            PersonObservationCsvReportService personObservationReportService) {
        super();
        this.personObservationReportService = personObservationReportService;
    }

    @Override
    public List<ZipEntryStreamSource> getSources() {
        // The method reference binds the service now, but the report is only produced when the
        // archive writes this entry.
        return ImmutableList
                .of(new CsvWriterZipEntryStreamSource("usage", "customer-usage-report.csv",
                        personObservationReportService::outputReportIncludingMetadata));
    }

}
