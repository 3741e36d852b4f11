/*
 * Supplies UI display data for scheduled configuration migration processes. supportsType
 * recognises only ConfigurationMigrationProcess.TYPE, and createDisplayData returns a fixed label
 * with an empty Optional and an empty list.
 */
package com.selvovo.internal.hub.configuration.migration.process;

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
public class ConfigurationMigrationProcessDisplayDataFactory implements ScheduledProcessDisplayDataFactory {

    @Override
    public boolean supportsType(ProcessType type) {
        // A null type fails with a NullPointerException carrying this message, rather than simply
        // not matching.
        Preconditions.checkNotNull(type, "must provide type");
        return ConfigurationMigrationProcess.TYPE.equals(type);
    }

    @Override
    public ScheduledProcessDisplayData createDisplayData(ScheduledProcess scheduledProcess) {
        // A process of any other type fails with an IllegalArgumentException naming the expected
        // type id, so callers check supportsType first; the message is formatted even when the
        // check passes.
        Preconditions.checkArgument(supportsType(scheduledProcess.getType()),
                MessageFormat.format("must provide scheduledProcess of type {0}", ConfigurationMigrationProcess.TYPE.getId()));

        String label = "Updating configuration due to Tasktop Integration Hub upgrade";

        return new ScheduledProcessDisplayData(label, Optional.empty(), ImmutableList.of());
    }
}
