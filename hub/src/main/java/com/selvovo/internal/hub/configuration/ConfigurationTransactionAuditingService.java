/*
 * Extends the transaction-scoped management service so that each write in a transaction is
 * audited. Every write turns into a ConfigurationDelta computed against the configuration as it
 * stood before the operation. Non-empty deltas are collected, together with labels for their
 * elements, and individual changes are logged once the write has changed the configuration. When
 * storeConfigurationChanges is called, all collected deltas are merged into one and handed to the
 * delta storage service along with the current user, the label map and any import id. The delta
 * list and the label map are shared by every write in the transaction and by the store step.
 */
package com.selvovo.internal.hub.configuration;

import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraints;
import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaElementLabelProvider;
import com.selvovo.hub.configuration.spi.ConfigurationDeltaStorageService;
import com.selvovo.hub.configuration.spi.ConfigurationUpdateDelta;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionMetadata;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.internal.hub.configuration.auditing.ConfigurationChangeLoggingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

class ConfigurationTransactionAuditingService extends TransactionScopedConfigurationManagementService {

    private final ConfigurationChangeLoggingService changeLoggingService;
    /**
     * Holds deltas in the order their writes ran; only deltas with at least one created, updated
     * or removed element are added.
     */
    private final List<ConfigurationDelta> deltasInTransaction = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps each element handle to its label across the whole transaction; creation deltas
     * overwrite existing entries, and all other deltas only fill gaps.
     */
    private final Map<ElementHandle, String> elementHandleToLabelMap = Collections
            .synchronizedMap(new HashMap<ElementHandle, String>());
    private final ConfigurationDeltaStorageService configDeltaStorageService;
    private final UserContextService userContextService;
    private final ConfigurationDeltaElementLabelProvider configurationDeltaElementLabelProvider;

    ConfigurationTransactionAuditingService(ConfigurationTypeService configurationTypes,
            ConfigurationIntegrityConstraints integrityConstraints,
            ConfigurationGenerationProvider configurationGenerationProvider,
            @NonNull ConfigurationChangeLoggingService changeLoggingService,
            @NonNull ConfigurationDeltaStorageService configDeltaStorageService,
            @NonNull UserContextService userContextService,
            @NonNull ConfigurationDeltaElementLabelProvider configurationDeltaElementLabelProvider) {
        super(configurationTypes, integrityConstraints, configurationGenerationProvider);
        this.changeLoggingService = changeLoggingService;
        this.configDeltaStorageService = configDeltaStorageService;
        this.userContextService = userContextService;
        this.configurationDeltaElementLabelProvider = configurationDeltaElementLabelProvider;
    }

    @Override
    void write(Runnable acquireWriteLock, Runnable releaseWriteLock, WriteOperation operation) {
        Configuration configurationBeforeChange = getConfiguration();
        // The delta has to be taken before the write, because once the operation runs the prior
        // state is no longer available.
        ConfigurationDelta delta = operation.createDelta(configurationBeforeChange);

        // updates and deletes are prepared for storage before the write, creations after it
        if (isUpdated(delta) || isDeleted(delta)) {
            // A delta that mixes creations with updates or removals also takes this branch, so it
            // is prepared before the write; an empty delta goes to the else branch and is ignored
            // there.
            prepareConfigurationDeltaForStorage(delta);
            writeConfiguration(acquireWriteLock, releaseWriteLock, operation);
        } else {
            writeConfiguration(acquireWriteLock, releaseWriteLock, operation);
            prepareConfigurationDeltaForStorage(delta);
        }

        if (configurationChanged()) {
            // Logging depends on configurationChanged(), not on the delta, so an operation that
            // produced a delta but left the configuration unchanged is recorded for storage but
            // never logged.
            log(delta);
        }
    }

    @Override
    void storeConfigurationChanges(Optional<ConfigurationTransactionMetadata> metadata) {
        // The synchronized wrappers use themselves as their lock, so holding both here blocks any
        // concurrent add or put until the store has finished; the order is list first, then map.
        synchronized (deltasInTransaction) {
            synchronized (elementHandleToLabelMap) {
                // If no write in the transaction produced a non-empty delta, nothing is stored;
                // the import id is passed only when metadata is present and carries one.
                if (!deltasInTransaction.isEmpty()) {
                    configDeltaStorageService.store(aggregateIntoSingleDelta(deltasInTransaction),
                            userContextService.getUser(), elementHandleToLabelMap, metadata
                                    .flatMap(ConfigurationTransactionMetadata::getConfigurationImportId));
                }
            }
        }
    }

    void writeConfiguration(Runnable acquireWriteLock, Runnable releaseWriteLock, WriteOperation operation) {
        // Runs the inherited write directly and skips this class's auditing override.
        super.write(acquireWriteLock, releaseWriteLock, operation);
    }

    void prepareConfigurationDeltaForStorage(ConfigurationDelta delta) {
        // The empty check keeps no-op writes out of the list, so a transaction made only of such
        // writes stores nothing.
        if (isUpdated(delta) || isCreated(delta) || isDeleted(delta)) {
            deltasInTransaction.add(delta);
            addMissingConfigurationDeltaLabelsToMap(delta);
        }
    }

    /**
     * Looks up the labels of the elements in the delta and adds them to the map of ConfigurationDelta labels.
     *
     * @param delta
     *            - delta to parse into a label map
     */
    private void addMissingConfigurationDeltaLabelsToMap(ConfigurationDelta delta) {
        // labels for the elements in this delta
        Map<ElementHandle, String> elementHandleToLabelMapForDelta = configurationDeltaElementLabelProvider
                .getElementHandleToLabelMap(delta);
        // For example, if an earlier delta recorded handle H as "A" and this delta reports "B", a
        // creation delta replaces the entry with "B", while an update or delete keeps "A".
        elementHandleToLabelMapForDelta.entrySet().stream().forEach(entry -> {
            if (isCreated(delta)) {
                // update the label
                elementHandleToLabelMap.put(entry.getKey(), entry.getValue());
            } else {
                // just add the missing labels
                elementHandleToLabelMap.putIfAbsent(entry.getKey(), entry.getValue());
            }
        });
    }

    /**
     * Concatenates the deltas in transaction order without merging entries, so an element created
     * and later updated appears both in the created list and in the updated list.
     */
    private ConfigurationDelta aggregateIntoSingleDelta(List<ConfigurationDelta> deltasToAggregate) {
        List<Object> createdElements = new ArrayList<>();
        List<ConfigurationUpdateDelta> updatedElements = new ArrayList<>();
        List<Object> removedElements = new ArrayList<>();

        deltasToAggregate.stream().forEach(delta -> {
            createdElements.addAll(delta.getCreatedElements());
            updatedElements.addAll(delta.getUpdatedElements());
            removedElements.addAll(delta.getRemovedElements());
        });

        return new ConfigurationDelta(createdElements, updatedElements, removedElements);
    }

    private void log(ConfigurationDelta delta) {
        // Only one kind is logged per delta, with updates taking precedence over creations and
        // creations over removals; for example, a delta with one update and two creations logs
        // just the update.
        if (isUpdated(delta)) {
            delta.getUpdatedElements().forEach(element -> {
                changeLoggingService.logUpdated(element.getOriginalElement(), element.getUpdatedElement());
            });
        } else if (isCreated(delta)) {
            delta.getCreatedElements().forEach(element -> {
                changeLoggingService.logCreated(element);
            });
        } else if (isDeleted(delta)) {
            delta.getRemovedElements().forEach(element -> {
                changeLoggingService.logDeleted(element);
            });
        }
    }

    /**
     * These checks are independent, so a single delta can satisfy more than one of them.
     */
    private boolean isUpdated(ConfigurationDelta delta) {
        return delta.getUpdatedElements().size() > 0;
    }

    private boolean isCreated(ConfigurationDelta delta) {
        return delta.getCreatedElements().size() > 0;
    }

    private boolean isDeleted(ConfigurationDelta delta) {
        return delta.getRemovedElements().size() > 0;
    }
}
