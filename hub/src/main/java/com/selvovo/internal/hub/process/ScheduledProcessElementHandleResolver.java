/*
 * Resolves an element handle back to a scheduled process by scanning every process the service
 * lists, completed or not, for one whose id equals the handle's id.
 */
package com.selvovo.internal.hub.process;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessService;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ScheduledProcessElementHandleResolver extends ElementHandleResolver<ScheduledProcess> {
	private final ScheduledProcessService scheduledProcessService;

	@Inject
	ScheduledProcessElementHandleResolver(ScheduledProcessService scheduledProcessService) {
		super(ScheduledProcess.class);
		this.scheduledProcessService = checkNotNull(scheduledProcessService);
	}

	@Override
	public ScheduledProcess resolve(ElementHandle handle) throws NotFoundException {
		checkNotNull(handle);
		// Linear search over the full list on each call; a missing id throws NotFoundException
		// quoting the id, and a null handle fails earlier in checkNotNull.
		return scheduledProcessService.list().stream()
				.filter((ScheduledProcess s) -> s.getId().equals(handle.getId()))
				.findAny()
				.orElseThrow(() -> new NotFoundException(MessageFormat.format(
						"Scheduled process with id \"{0}\" not found",
						handle.getId())));
	}

}
