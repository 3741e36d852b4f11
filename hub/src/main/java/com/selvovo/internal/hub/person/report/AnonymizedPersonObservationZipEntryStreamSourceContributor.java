/*
 * Contributes one CSV entry, usage-report.csv in the usage category, whose rows come from the
 * service's outputReport. That report carries the base observation columns only, with no name,
 * email, username or repository person id columns.
 */
package com.selvovo.internal.hub.person.report;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class AnonymizedPersonObservationZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor {
    private final PersonObservationCsvReportService reportService;

    @Inject
    AnonymizedPersonObservationZipEntryStreamSourceContributor(PersonObservationCsvReportService reportService) {
        super();
        // A missing service fails here at construction, not later when the archive entry is
        // written.
        this.reportService = Preconditions.checkNotNull(reportService);
    }

    @Override
    public List<ZipEntryStreamSource> getSources() {
        return ImmutableList.of(new CsvWriterZipEntryStreamSource("usage", "usage-report.csv",
                reportService::outputReport));
    }

}
