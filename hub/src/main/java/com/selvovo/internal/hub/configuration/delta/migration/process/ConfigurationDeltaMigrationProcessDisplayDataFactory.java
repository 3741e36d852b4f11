/*
 * Supplies the user-facing display data for migration processes. Callers can check whether a type
 * is supported. For a supported scheduled process they get a fixed label, no optional detail and
 * an empty list.
 */
package com.selvovo.internal.hub.configuration.delta.migration.process;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.process.ScheduledProcessDisplayDataFactory;

import java.text.MessageFormat;
import java.util.Optional;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationDeltaMigrationProcessDisplayDataFactory implements ScheduledProcessDisplayDataFactory {
    @Override
    public boolean supportsType(@NonNull ProcessType type) {
        return ConfigurationDeltaMigrationProcess.TYPE.equals(type);
    }

    @Override
    public ScheduledProcessDisplayData createDisplayData(ScheduledProcess scheduledProcess) {
        // Any other process type fails with IllegalArgumentException, and the message names the
        // migration type id, so supportsType must hold before calling this.
        Preconditions.checkArgument(supportsType(scheduledProcess.getType()),
                MessageFormat.format("must provide scheduledProcess of type {0}",
                        ConfigurationDeltaMigrationProcess.TYPE.getId()));
        String label = "Updating configuration changes due to Tasktop Integration Hub upgrade";
        // The label is constant regardless of the process's data or progress, and the optional and
        // list are left empty.
        return new ScheduledProcessDisplayData(label, Optional.empty(), ImmutableList.of());
    }
}
