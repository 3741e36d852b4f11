/*
 * Supplies display data for scheduled processes of the artifact summary storage type. supportsType
 * matches only ArtifactSummaryStorageProcess.TYPE. createDisplayData runs that check on the
 * process's type before building data from a fixed label, an empty Optional and an empty list.
 */
package com.selvovo.internal.hub.collection.artifacts.process;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.collection.artifacts.process.ArtifactSummaryStorageProcess;
import com.selvovo.hub.process.ProcessType;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.process.ScheduledProcessDisplayDataFactory;

import java.text.MessageFormat;
import java.util.Optional;

import org.eclipse.jdt.annotation.NonNull;
import org.springframework.stereotype.Component;

@Component
public class ArtifactSummaryStorageProcessDisplayDataFactory implements ScheduledProcessDisplayDataFactory {

	@Override
	public boolean supportsType(@NonNull final ProcessType type) {
		// A null type fails here with a NullPointerException rather than returning false.
		Preconditions.checkNotNull(type, "must provide type");
		return ArtifactSummaryStorageProcess.TYPE.equals(type);
	}

	@Override
	public @NonNull ScheduledProcessDisplayData createDisplayData(@NonNull final ScheduledProcess scheduledProcess) {
		// Rejects a process of any other type with IllegalArgumentException; the message is
		// formatted even when the check passes.
		Preconditions.checkArgument(supportsType(scheduledProcess.getType()),
				MessageFormat.format("must provide scheduleProcess of type {0}", ArtifactSummaryStorageProcess.TYPE.getId()));

		// Only the process's type is read, so every supported process gets the same display data.
		return new ScheduledProcessDisplayData(createLabel(), Optional.empty(), ImmutableList.of());
	}

	private String createLabel() {
		return "Updating matched values for Relationship to Single/Multi Select transformations";
	}
}
