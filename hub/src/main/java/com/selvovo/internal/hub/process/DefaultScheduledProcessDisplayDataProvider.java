/*
 * Builds display data for a scheduled process by asking each injected factory in turn whether it
 * supports the process type, and lets the first one that does create the data. When no factory
 * matches, it falls back to display data holding only the type's label, an empty optional and an
 * empty list.
 */
package com.selvovo.internal.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessDisplayData;
import com.selvovo.hub.process.ScheduledProcessDisplayDataFactory;
import com.selvovo.hub.process.ScheduledProcessDisplayDataProvider;

import java.util.ArrayList;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class DefaultScheduledProcessDisplayDataProvider implements ScheduledProcessDisplayDataProvider {

	private final Set<ScheduledProcessDisplayDataFactory> scheduleProcessDisplayDataFactories;

	@Inject
	DefaultScheduledProcessDisplayDataProvider(Set<ScheduledProcessDisplayDataFactory> scheduleProcessDisplayDatas) {
		this.scheduleProcessDisplayDataFactories = checkNotNull(scheduleProcessDisplayDatas);
	}

	@Override
	public ScheduledProcessDisplayData getDisplayData(ScheduledProcess scheduledProcess) {
		// Set iteration order is not fixed here, so if two factories support the same type, the
		// set's iteration order decides which one is used.
		for (ScheduledProcessDisplayDataFactory displayDataFactory : scheduleProcessDisplayDataFactories) {
			if (displayDataFactory.supportsType(scheduledProcess.getType())) {
				return displayDataFactory.createDisplayData(scheduledProcess);
			}
		}
		return new ScheduledProcessDisplayData(scheduledProcess.getType().getLabel(), Optional.empty(), new ArrayList<>());
	}

}
