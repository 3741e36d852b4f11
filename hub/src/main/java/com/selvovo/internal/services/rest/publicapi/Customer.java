package com.selvovo.internal.services.rest.publicapi;

import com.selvovo.hub.person.PersonObservationRecordWithMetadata;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The person part of an observation record: who was observed, and in which connector and
 * repository. Two customers are equal when all their details are equal, so observation records of
 * the same person handle group together.
 */
class Customer {

    @Nullable
    private final String firstName;
    @Nullable
    private final String lastName;
    @Nullable
    private final String displayName;
    @Nullable
    private final String email;
    @Nullable
    private final String username;
    @Nullable
    private final String repositoryPersonId;
    private final String personIdentifier;
    private final String repositoryPersonIdentifier;
    private final String connector;
    private final String repository;

    /**
     * Absent optional details become null. The identifiers and labels go straight into equals, so
     * they must not be null.
     */
    public Customer(PersonObservationRecordWithMetadata record) {
        firstName = record.getFirstName().orElse(null);
        lastName = record.getLastName().orElse(null);
        displayName = record.getDisplayName().orElse(null);
        email = record.getEmail().orElse(null);
        username = record.getUsername().orElse(null);
        repositoryPersonId = record.getRepositoryPersonId().orElse(null);
        personIdentifier = record.getPersonId();
        // The handle id becomes repositoryPersonIdentifier, kept apart from repositoryPersonId.
        repositoryPersonIdentifier = record.getHandleId();
        connector = record.getConnectorLabel();
        repository = record.getRepositoryLabel();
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
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getUsername() {
        return username;
    }

    @Nullable
    public String getRepositoryPersonId() {
        return repositoryPersonId;
    }

    public String getPersonIdentifier() {
        return personIdentifier;
    }

    public String getRepositoryPersonIdentifier() {
        return repositoryPersonIdentifier;
    }

    public String getConnector() {
        return connector;
    }

    public String getRepository() {
        return repository;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass never equals a Customer.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Customer other = (Customer) obj;
        return Objects.equals(firstName, other.firstName) && Objects.equals(lastName, other.lastName)
                && Objects.equals(displayName, other.displayName) && Objects.equals(email, other.email)
                && Objects.equals(username, other.username)
                && Objects.equals(repositoryPersonId, other.repositoryPersonId)
                && personIdentifier.equals(other.personIdentifier)
                && repositoryPersonIdentifier.equals(other.repositoryPersonIdentifier)
                && connector.equals(other.connector) && repository.equals(other.repository);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal customers hash alike;
        // Objects.hash accepts the null ones.
        return Objects.hash(firstName, lastName, displayName, email, username, repositoryPersonId, personIdentifier,
                repositoryPersonIdentifier, connector, repository);
    }
}
