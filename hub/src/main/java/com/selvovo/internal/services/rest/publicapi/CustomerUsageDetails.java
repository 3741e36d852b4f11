/*
 * Holds one usage entry drawn from a person-observation record: integration and collection labels,
 * repository and model field names flattened to comma-separated text, a count and the observation
 * date. The raw date serves newest-first sorting, while the formatted form shows only year and
 * month.
 */
package com.selvovo.internal.services.rest.publicapi;

import com.selvovo.hub.person.PersonObservationRecordWithMetadata;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

class CustomerUsageDetails {

    private final String integration;
    private final String collectionProject;
    private final String repositoryFields;
    private final String modelFields;
    private final int count;
    private final Date date;

    public CustomerUsageDetails(PersonObservationRecordWithMetadata metadata) {
        integration = metadata.getIntegrationScenarioName();
        collectionProject = metadata.getCollectionPartitionLabel();
        repositoryFields = joining(metadata.getRepositoryFieldNames());
        modelFields = joining(metadata.getModelFieldNames());
        count = metadata.getCount();
        date = metadata.getDate();
    }

    public String getFormattedDate() {
        // The instant is read in UTC regardless of the server's zone, so an observation near a
        // month boundary is reported under its UTC month. The pattern yields a four-digit year, a
        // hyphen and a two-digit month.
        return DateTimeFormatter.ofPattern("yyyy-MM", Locale.US).format(OffsetDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC));
    }

    private String joining(Set<String> values) {
        // Names follow the set's own iteration order.
        return values.stream().collect(Collectors.joining(", "));
    }

    public String getIntegration() {
        return integration;
    }

    public String getCollectionProject() {
        return collectionProject;
    }

    public String getRepositoryFields() {
        return repositoryFields;
    }

    public String getModelFields() {
        return modelFields;
    }

    public int getCount() {
        return count;
    }

    public Date getDate() {
        return date;
    }

}
