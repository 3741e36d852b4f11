/*
 * Mutable builder for PersonObservation. Each single-value setter rejects null at once, count
 * rejects values that are not positive, and create checks every required value again so that a
 * value never set fails with the same message. The field sets may stay empty. They can be grown
 * one element at a time or replaced as a whole, and replacing copies the given set so the caller's
 * set is never changed. create does not reset any state, and PersonObservation copies the sets, so
 * the builder can be changed and reused without affecting observations already created.
 */
package com.selvovo.hub.person;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class PersonObservationBuilder {

    /**
     * Both sets start empty, so an observation with no fields is allowed.
     */
    private Set<String> repositoryFields = new HashSet<>();
    private Set<String> modelFields = new HashSet<>();
    /**
     * Used when count(..) is never called.
     */
    private int count = 1;
    @Nullable private PersonHandle personHandle;
    @Nullable private Date date;
    @Nullable private String integrationScenarioName;
    @Nullable private String repositoryLabel;
    @Nullable private String connectorLabel;
    @Nullable private String collectionPartitionLabel;
    @Nullable private String integrationId;
    @Nullable private String repositoryId;

    /**
     * Package-private, so code outside this package starts from PersonObservation.builder().
     */
    PersonObservationBuilder() {
    }

    public PersonObservationBuilder personHandle(PersonHandle personHandle) {
        this.personHandle = Preconditions.checkNotNull(personHandle, "Must provide a personHandle");
        return this;
    }

    public PersonObservationBuilder date(Date date) {
        // Copies the caller's Date, so mutating it afterwards does not change this builder.
        this.date = new Date(Preconditions.checkNotNull(date, "Must provide a date").getTime());
        return this;
    }

    public PersonObservationBuilder repositoryField(String repositoryField) {
        // There is no null check here. A null element is accepted now but makes create throw
        // NullPointerException when the set is copied into an ImmutableSet.
        this.repositoryFields.add(repositoryField);
        return this;
    }

    public PersonObservationBuilder repositoryFields(Set<String> repositoryFields) {
        // Replaces anything added before, so calling repositoryField and then repositoryFields
        // loses the single field. A null set throws NullPointerException from the HashSet
        // constructor.
        this.repositoryFields = new HashSet<>(repositoryFields);
        return this;
    }

    public PersonObservationBuilder modelField(String modelField) {
        this.modelFields.add(modelField);
        return this;
    }

    public PersonObservationBuilder modelFields(Set<String> modelFields) {
        // The same replace-and-copy rule as repositoryFields applies, so earlier modelField
        // additions are lost.
        this.modelFields = new HashSet<>(modelFields);
        return this;
    }

    public PersonObservationBuilder integrationScenarioName(String integrationScenarioName) {
        this.integrationScenarioName = Preconditions.checkNotNull(integrationScenarioName,
                "Must provide an integrationScenarioName");
        return this;
    }

    public PersonObservationBuilder count(int count) {
        // Zero or a negative value throws IllegalArgumentException and keeps the previous count.
        Preconditions.checkArgument(count > 0, "Count must be positive");
        this.count = count;
        return this;
    }

    public PersonObservationBuilder repositoryLabel(String repositoryLabel) {
        this.repositoryLabel = Preconditions.checkNotNull(repositoryLabel, "Must provide a repositoryLabel");
        return this;
    }

    public PersonObservationBuilder connectorLabel(String connectorLabel) {
        this.connectorLabel = Preconditions.checkNotNull(connectorLabel, "Must provide a connectorLabel");
        return this;
    }

    public PersonObservationBuilder collectionPartitionLabel(String collectionPartitionLabel) {
        this.collectionPartitionLabel = Preconditions.checkNotNull(collectionPartitionLabel,
                "Must provide a collectionPartitionLabel");
        return this;
    }

    public PersonObservationBuilder integrationId(String integrationId) {
        this.integrationId = Preconditions.checkNotNull(integrationId, "Must provide an integrationId");
        return this;
    }

    public PersonObservationBuilder repositoryId(String repositoryId) {
        this.repositoryId = Preconditions.checkNotNull(repositoryId, "Must provide a repositoryId");
        return this;
    }

    /**
     * Arguments are evaluated left to right, so when several values are missing, the exception
     * names the first in this order: personHandle, connectorLabel, repositoryLabel,
     * integrationScenarioName, collectionPartitionLabel, date, integrationId, repositoryId.
     */
    public PersonObservation create() {
        return new PersonObservation(
                Preconditions.checkNotNull(personHandle, "Must provide a personHandle"),
                Preconditions.checkNotNull(connectorLabel, "Must provide a connectorLabel"),
                Preconditions.checkNotNull(repositoryLabel, "Must provide a repositoryLabel"),
                Preconditions.checkNotNull(integrationScenarioName, "Must provide an integrationScenarioName"),
                Preconditions.checkNotNull(collectionPartitionLabel, "Must provide a collectionPartitionLabel"),
                repositoryFields,
                modelFields,
                Preconditions.checkNotNull(date, "Must provide a date"),
                count,
                Preconditions.checkNotNull(integrationId, "Must provide an integrationId"),
                Preconditions.checkNotNull(repositoryId, "Must provide a repositoryId"));
    }

}
