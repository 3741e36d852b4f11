/*
 * Turns a scheduler thread-pool size override into its REST model, carrying both optional thread
 * counts across.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.scheduler.threadpool.ThreadPoolSizeOverride;
import com.selvovo.services.rest.model.RestThreadPoolSizeOverride;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class ThreadPoolSizeOverrideConverter {

	public RestThreadPoolSizeOverride toModelOverride(@NonNull ThreadPoolSizeOverride override) {
		// An absent processing or change-detection count becomes null in the REST object.
		return new RestThreadPoolSizeOverride(override.getProcessingThreads().orElse(null),
				override.getChangeDetectionThreads().orElse(null));
	}

}
