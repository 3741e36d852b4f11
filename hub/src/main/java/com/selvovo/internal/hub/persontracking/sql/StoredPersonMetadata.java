/*
 * Immutable holder for the person attributes kept with a stored handle: first and last name,
 * display name, email split into local part and domain, username, person id and handle id. Each
 * field and getter is marked @Nullable, which overrides the package's non-null default, so callers
 * must check every value. The converter in this package fills it from an entity, and after
 * construction nothing changes.
 */
package com.selvovo.internal.hub.persontracking.sql;

import org.eclipse.jdt.annotation.Nullable;

class StoredPersonMetadata {

    @Nullable
    private final String firstName;

    @Nullable
    private final String lastName;

    @Nullable
    private final String displayName;

    /**
     * The email is stored split at its '@'. When the address does not split into exactly two
     * parts, the whole text is kept here and emailDomain is null.
     */
    @Nullable
    private final String emailLocalPart;

    @Nullable
    private final String emailDomain;

    @Nullable
    private final String username;

    @Nullable
    private final String personId;

    /**
     * StoredPersonMetadataConverter.toMetadata always passes null for this value.
     */
    @Nullable
    private final String personHandleId;

    /**
     * Arguments follow field order; all eight are Strings, so swapping two of them still compiles.
     */
    public StoredPersonMetadata(@Nullable String firstName, @Nullable String lastName, @Nullable String displayName,
                                @Nullable String emailLocalPart, @Nullable String emailDomain, @Nullable String username,
                                @Nullable String personId, @Nullable String personHandleId) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.emailLocalPart = emailLocalPart;
        this.emailDomain = emailDomain;
        this.username = username;
        this.personId = personId;
        this.personHandleId = personHandleId;
    }

    @Nullable
    public String getFirstName() {
        return firstName;
    }

    @Nullable
    public String getLastName() {
        return lastName;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getEmailLocalPart() {
        return emailLocalPart;
    }

    @Nullable
    public String getEmailDomain() {
        return emailDomain;
    }

    @Nullable
    public String getUsername() {
        return username;
    }

    @Nullable
    public String getPersonId() {
        return personId;
    }

    @Nullable
    public String getPersonHandleId() {
        return personHandleId;
    }
}
