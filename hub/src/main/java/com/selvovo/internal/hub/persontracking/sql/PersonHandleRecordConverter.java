/*
 * Turns stored person metadata into a PersonHandleRecord, wrapping each nullable column in an
 * Optional and rebuilding the email through the shared email builder.
 */
package com.selvovo.internal.hub.persontracking.sql;

import com.selvovo.hub.person.PersonHandleRecord;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class PersonHandleRecordConverter {
    private final PersonHandleEmailBuilder emailBuilder;

    @Inject
    public PersonHandleRecordConverter(PersonHandleEmailBuilder emailBuilder) {
        this.emailBuilder = emailBuilder;
    }

    public PersonHandleRecord convert(StoredPersonMetadata metadata) {
        String email = emailBuilder.buildEmail(metadata);

        // The email is wrapped with Optional.of, so it is always present and holds "" when both
        // email parts are null. Every other field becomes an empty Optional when its stored value
        // is null.
        return new PersonHandleRecord(Optional.ofNullable(metadata.getPersonId()), Optional.of(email),
                Optional.ofNullable(metadata.getUsername()), Optional.ofNullable(metadata.getDisplayName()),
                Optional.ofNullable(metadata.getFirstName()), Optional.ofNullable(metadata.getLastName()),
                Optional.ofNullable(metadata.getPersonHandleId()));
    }
}
