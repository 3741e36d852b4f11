/*
 * Supplies fixed display text for persistence store migration processes, with no detail and no
 * child items, whatever process it is given. supportsType accepts only
 * PersistenceStoreMigrationProcess.TYPE and throws NullPointerException on a null type through
 * checkNotNull.
 */
package com.selvovo.internal.hub.migration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.process.ScheduledProcessDisplayDataFactory;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class PersistenceStoreMigrationProcessDisplayDataFactory implements ScheduledProcessDisplayDataFactory {

    @Override
    public ScheduledProcessDisplayData createDisplayData(ScheduledProcess scheduledProcess) {
        return new ScheduledProcessDisplayData("Updating operational data due to Tasktop Integration Hub upgrade", Optional.empty(),
                                               ImmutableList.of());
    }

    @Override
    public boolean supportsType(ProcessType type) {
        return checkNotNull(type).equals(PersistenceStoreMigrationProcess.TYPE);
    }
}
