/*
 * Converts stored observation rows into PersonObservationRecord values, optionally enriched with
 * the handle's stored metadata. convert resolves the person ID through the association store and
 * turns null text columns into empty strings. convertIncludingMetadata runs convert and then reads
 * the handle's metadata from the handle store.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Streams;
import com.selvovo.hub.person.PersonObservationRecord;
import com.selvovo.hub.person.PersonObservationRecordWithMetadata;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class PersonObservationRecordConverter {

    private final SqlPersonAssociationStore personAssociationStore;
    private final SqlPersonHandleStore personHandleStore;
    private final PersonHandleEmailBuilder emailBuilder;

    @Inject
    public PersonObservationRecordConverter(SqlPersonAssociationStore personAssociationStore,
            SqlPersonHandleStore personHandleStore, PersonHandleEmailBuilder emailBuilder) {
        this.personAssociationStore = personAssociationStore;
        this.personHandleStore = personHandleStore;
        this.emailBuilder = emailBuilder;
    }

    /**
     * A handle with no associated person yields an empty person ID rather than an absent one. Date
     * and count are passed through without null handling.
     */
    public PersonObservationRecord convert(SqlPersonObservationStore.StoredPersonObservation observation) {
        Optional<String> personId = personAssociationStore.getPersonId(observation.getPersonHandleId());
        return new PersonObservationRecord(personId.orElse(""), Strings.nullToEmpty(observation.getPersonHandleId()),
                Strings.nullToEmpty(observation.getConnectorLabel()),
                Strings.nullToEmpty(observation.getRepositoryLabel()),
                Strings.nullToEmpty(observation.getIntegrationScenarioName()),
                Strings.nullToEmpty(observation.getCollectionProjectLabel()),
                splitFields(observation.getRepositoryFields()), splitFields(observation.getModelFields()),
                observation.getDate(), observation.getCount(), Strings.nullToEmpty(observation.getIntegrationId()),
                Strings.nullToEmpty(observation.getRepositoryId()));
    }

    public PersonObservationRecordWithMetadata convertIncludingMetadata(
            SqlPersonObservationStore.StoredPersonObservation observation) {
        PersonObservationRecord record = convert(observation);

        // The handle ID is taken from the record, so a null stored handle ID is looked up as "".
        Optional<StoredPersonMetadata> metadata = personHandleStore.getMetadata(record.getHandleId());
        Optional<String> email = metadata.map(emailBuilder::buildEmail);

        // Optional.map gives an empty Optional when a getter returns null, so each field is absent
        // when there is no metadata or when that column is null. The email, by contrast, is
        // present whenever metadata exists, possibly as "".
        return new PersonObservationRecordWithMetadata(record, metadata.map(StoredPersonMetadata::getFirstName),
                metadata.map(StoredPersonMetadata::getLastName), metadata.map(StoredPersonMetadata::getDisplayName),
                email, metadata.map(StoredPersonMetadata::getUsername), metadata.map(StoredPersonMetadata::getPersonId));
    }

    /**
     * Splits a comma-joined column into a set and drops empty pieces: "a,,b,a" gives {a, b} and
     * null gives an empty set. Order and duplicates are lost.
     */
    private Set<String> splitFields(String fields) {
        return Streams.stream(Splitter.on(",").split(Strings.nullToEmpty(fields))).filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
    }
}
