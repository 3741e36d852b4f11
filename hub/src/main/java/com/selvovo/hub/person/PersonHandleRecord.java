/*
 * Immutable record of optional person attributes and identifiers. Lombok generates its
 * constructor, getters and a builder whose build method is named create.
 */
package com.selvovo.hub.person;

import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

/**
 * 
 * A simple struct for holding a number of things that refer to the same
 * {@link PersonHandle}. 
 */
@Builder(builderMethodName = "builder", builderClassName = "PersonHandleRecordBuilder", buildMethodName = "create")
@AllArgsConstructor
@Getter
public class PersonHandleRecord {
    /**
     * Each field is an Optional. A builder field that is never set stays null rather than becoming
     * Optional.empty().
     */
    private final Optional<String> personId;
    private final Optional<String> email;
    private final Optional<String> username;
    private final Optional<String> displayName;
    private final Optional<String> firstName;
    private final Optional<String> lastName;
    private final Optional<String> personHandleId;
    
    /**
     * Copies every field into a new builder so a changed copy can be made. A field added to the
     * class must also be added here, or copies will drop it.
     */
    public PersonHandleRecordBuilder toBuilder() {
        return builder()
                .personId(personId)
                .email(email)
                .username(username)
                .displayName(displayName)
                .firstName(firstName)
                .lastName(lastName)
                .personHandleId(personHandleId);
    }
}
