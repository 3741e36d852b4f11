/*
 * Supplies display data for integration migration processes. supportsType accepts only
 * IntegrationMigrationProcess.TYPE. createDisplayData requires such a process and returns a fixed
 * label, an empty Optional and an empty list.
 */
package com.selvovo.internal.hub.migration;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.process.ScheduledProcessDisplayDataFactory;

import java.text.MessageFormat;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class IntegrationMigrationProcessDisplayDataFactory implements ScheduledProcessDisplayDataFactory {

    @Override
    public boolean supportsType(ProcessType type) {
        Preconditions.checkNotNull(type, "must provide type");
        return IntegrationMigrationProcess.TYPE.equals(type);
    }

    @Override
    public ScheduledProcessDisplayData createDisplayData(ScheduledProcess scheduledProcess) {
        // Any other type throws IllegalArgumentException naming the expected type id; the message
        // is formatted even when the check passes.
        Preconditions.checkArgument(supportsType(scheduledProcess.getType()),
                MessageFormat.format("must provide scheduleProcess of type {0}", IntegrationMigrationProcess.TYPE.getId()));
        return new ScheduledProcessDisplayData(createLabel(), Optional.empty(), ImmutableList.of());
    }

    private String createLabel() {
        // Every integration migration process shows this same label, whichever integration it
        // targets.
        return "Updating operational data due to Tasktop Integration Hub upgrade";
    }

}
