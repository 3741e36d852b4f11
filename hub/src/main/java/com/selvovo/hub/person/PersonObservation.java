/*
 * Immutable value describing one observation of a PersonHandle: its source labels and ids, the
 * repository and model fields it appeared in, a count, and the month it falls in. The constructor
 * is package-private, and PersonObservationBuilder.create calls it after checking that every
 * required value is non-null. The constructor copies both field sets into immutable sets and
 * normalizes the date to midnight UTC on the first day of its month. Because getDate returns a
 * fresh Date each time, callers cannot change the stored month.
 */
package com.selvovo.hub.person;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.types.PersonHandle;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Set;

/**
 * Everything needed to record an observation of a {@link PersonHandle}.
 * The date is truncated to the first day of its month in UTC.
 */
public class PersonObservation {

    private final PersonHandle personHandle;
    private final Date date;
    private final Set<String> repositoryFields;
    private final Set<String> modelFields;
    private final String integrationScenarioName;
    /**
     * Positive when set through the builder, which defaults it to 1.
     */
    private final int count;
    private final String repositoryLabel;
    private final String connectorLabel;
    private final String collectionPartitionLabel;
    private final String integrationId;
    private final String repositoryId;
    
    public static PersonObservationBuilder builder() {
        return new PersonObservationBuilder();
    }

    PersonObservation(PersonHandle personHandle, String connectorLabel, String repositoryLabel,
            String integrationScenarioName, String collectionPartitionLabel, Set<String> repositoryFields, Set<String> modelFields, Date date, int count,
            String integrationId, String repositoryId) {
        this.personHandle = personHandle;
        this.connectorLabel = connectorLabel;
        this.repositoryLabel = repositoryLabel;
        this.integrationScenarioName = integrationScenarioName;
        this.collectionPartitionLabel = collectionPartitionLabel;
        // The copies detach the sets from the builder's HashSets, so later builder changes leave
        // this observation unchanged. ImmutableSet rejects null elements, so a null field name
        // makes construction throw NullPointerException.
        this.repositoryFields = ImmutableSet.copyOf(repositoryFields);
        this.modelFields = ImmutableSet.copyOf(modelFields);
        // The date is truncated to the day in UTC, then moved to day 1. An instant at 15:30 UTC on
        // the 17th becomes 00:00 UTC on the 1st of that month. An instant just after local
        // midnight on the 1st in UTC+2 is still the previous day in UTC, so it maps to the
        // previous month.
        this.date = Date.from(ZonedDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneOffset.UTC)
                .truncatedTo(ChronoUnit.DAYS).withDayOfMonth(1).toInstant());
        this.count = count;
        this.integrationId = integrationId;
        this.repositoryId = repositoryId;
    }

    public PersonHandle getPersonHandle() {
        return personHandle;
    }

    public Date getDate() {
        // Date is mutable, so every caller gets its own copy.
        return new Date(date.getTime());
    }

    public Set<String> getRepositoryFields() {
        return repositoryFields; // already immutable
    }

    public Set<String> getModelFields() {
        return modelFields; // already immutable
    }

    public String getIntegrationScenarioName() {
        return integrationScenarioName;
    }

    public int getCount() {
        return count;
    }

    public String getRepositoryLabel() {
        return repositoryLabel;
    }

    public String getConnectorLabel() {
        return connectorLabel;
    }

    public String getCollectionPartitionLabel() {
        return collectionPartitionLabel;
    }

    public String getIntegrationId() {
        return integrationId;
    }

    public String getRepositoryId() {
        return repositoryId;
    }

    @Override
    public String toString() {
        // Date's toString uses the JVM default time zone, so the stored UTC month start can print
        // with a nonzero hour or as the previous day.
        return MoreObjects.toStringHelper(PersonObservation.class)
                .add("connectorLabel", connectorLabel)
                .add("repositoryLabel", repositoryLabel)
                .add("integrationScenarioName", integrationScenarioName)
                .add("collectionPartitionLabel", collectionPartitionLabel)
                .add("repositoryFields", repositoryFields)
                .add("modelFields", modelFields)
                .add("date", date)
                .add("count", count)
                .add("personHandle", personHandle)
                .add("integrationId", integrationId)
                .add("repositoryId", repositoryId)
                .toString();
    }
    
}
