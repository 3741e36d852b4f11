/*
 * Persists user count settings as one singleton through the persistence service for
 * UserCountSettings, with an empty builder result as the default. updateSettings first validates
 * the person reconciliation overrides and throws ValidationException, storing nothing, when the
 * result is an error. Validation walks the overrides in list order and records at most one message
 * per row: a missing id, a row mapping a person to itself, or a duplicate.
 */
package com.selvovo.internal.hub.person.settings;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.SingletonSettingsService;
import com.selvovo.hub.person.settings.UserCountSettings;
import com.selvovo.hub.person.settings.UserCountSettings.PersonReconciliationOverride;
import com.selvovo.hub.person.settings.UserCountSettingsService;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link UserCountSettingsService}.
 */
@Component
class DefaultUserCountSettingsService extends SingletonSettingsService<UserCountSettings>
        implements UserCountSettingsService {

    @Inject
    DefaultUserCountSettingsService(ConfigurationManagementService configurationManagementService) {
        // checkNotNull sits inside the supplier, so a null service fails when the supplier is
        // first invoked, not when this constructor runs.
        super(() -> Preconditions.checkNotNull(configurationManagementService)
                .getConfigurationPersistenceService(UserCountSettings.class));
    }

    @Override
    public void updateSettings(@NonNull UserCountSettings settings) {
        // don't allow settings to be updated with erroneous person overrides
        ValidationStatus status = validatePersonOverrides(settings.getPersonReconciliationOverrides());
        // Only an error status blocks the update; any status for which isError is false lets it
        // reach the base class.
        if (status.isError()) {
            throw new ValidationException(status);
        }

        super.updateSettings(settings);
    }

    @Override
    protected UserCountSettings createDefaultSettings() {
        return UserCountSettings.builder().create();
    }

    private ValidationStatus validatePersonOverrides(List<PersonReconciliationOverride> overrides) {
        // Rows are numbered from 1, and every branch below increments before moving on, so the
        // number always equals the override's list index plus one.
        int lineNumber = 1;
        ValidationStatusBuilder statusBuilder = ValidationStatus.builder();

        // Holds each accepted override together with its reversed form, so a later row that states
        // the same pair in either direction counts as a duplicate; this relies on
        // PersonReconciliationOverride's equals and hashCode.
        Set<PersonReconciliationOverride> seenOverrides = new HashSet<>();

        // primary: if the handles are specified that they be different
        // secondary: if an override is specified it does not have duplicates

        for (PersonReconciliationOverride override : overrides) {

            // must not have an empty repo or empty identifier in any field
            if (override.getHandleId().isEmpty()
                    || override.getOtherHandleId().isEmpty()
                    || override.getHandleRepositoryId().isEmpty()
                    || override.getOtherHandleRepositoryId().isEmpty()) {
                statusBuilder.add("Invalid person override at row {0}: {1} is missing a repository or person.",
                        lineNumber,
                        formatOverride(override));
                lineNumber++;
                continue;
            }

            // override handles must be different
            if (override.getHandleRepositoryId().equals(override.getOtherHandleRepositoryId())
                    && override.getHandleId().equals(override.getOtherHandleId())) {
                statusBuilder.add("Invalid person override at row {0}: {1} must map two different people.",
                        lineNumber,
                        formatOverride(override));
                lineNumber++;
                continue;
            }

            // override handles cannot exist twice
            if (!(seenOverrides.add(override) && seenOverrides.add(reverseOverride(override)))) {
                statusBuilder.add("Invalid person override at row {0}: {1} is a duplicate of another override.",
                        lineNumber,
                        formatOverride(override));
                lineNumber++;
                continue;
            }

            lineNumber++;
        }
        // One status carrying every message added above; it is not an error when nothing was
        // added.
        return statusBuilder.create();
    }

    /**
     * Swaps the two sides so the reverse can be checked against seenOverrides.
     */
    private PersonReconciliationOverride reverseOverride(PersonReconciliationOverride override) {
        return new PersonReconciliationOverride(
                override.getOtherHandleRepositoryId(),
                override.getOtherHandleId(),
                override.getHandleRepositoryId(),
                override.getHandleId());
    }

    private String formatOverride(PersonReconciliationOverride override) {
        return MessageFormat.format("(repositoryId={0}, personId={1}, otherRepositoryId={2}, otherPersonId={3})",
                override.getHandleRepositoryId(),
                override.getHandleId(),
                override.getOtherHandleRepositoryId(),
                override.getOtherHandleId());
    }

}
