/*
 * Orders scheduled processes for the scheduler. Prioritized processes come first, and among them
 * the later prioritized value comes first. The rest are ordered by ascending computed start time,
 * so the earliest due comes first. Null arguments fail with NullPointerException despite the
 * Nullable annotations.
 */
package com.selvovo.internal.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.process.ScheduledProcess;

import java.util.Comparator;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ScheduledProcessPriorityComparator implements Comparator<ScheduledProcess> {
	private final ProcessStartTimeStrategy startTimeStrategy;

	@Inject
	ScheduledProcessPriorityComparator(ProcessStartTimeStrategy startTimeStrategy) {
		this.startTimeStrategy = checkNotNull(startTimeStrategy);
	}

	@Override
	public int compare(@Nullable ScheduledProcess o1, @Nullable ScheduledProcess o2) {
		return compareProcesses(checkNotNull(o1), checkNotNull(o2));
	}

	private int compareProcesses(ScheduledProcess o1, ScheduledProcess o2) {
		if (o1.getPrioritized().isPresent() && !o2.getPrioritized().isPresent()) {
			return -1;
		}
		if (!o1.getPrioritized().isPresent() && o2.getPrioritized().isPresent()) {
			return 1;
		}
		// both prioritized: the most recently prioritized comes first
		if (o1.getPrioritized().isPresent() && o2.getPrioritized().isPresent()) {
			// Swapping the arguments reverses the natural order of the prioritized values.
			return o2.getPrioritized().get().compareTo(o1.getPrioritized().get());
		}
		// Neither is prioritized here: start times 10:00 and 10:05 put the 10:00 process first,
		// and equal start times compare as 0.
		return Comparator.comparing(startTimeStrategy::startTime)
				.compare(o1, o2);
	}
}
