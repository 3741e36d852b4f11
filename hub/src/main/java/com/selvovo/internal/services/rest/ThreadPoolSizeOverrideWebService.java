/*
 * Exposes the thread pool size override over REST at BASE_PATH. GET returns the service's current
 * override in REST form. POST builds a new override from the request body and applies it.
 */
package com.selvovo.internal.services.rest;

import com.selvovo.hub.scheduler.threadpool.ThreadPoolSizeOverride;
import com.selvovo.hub.scheduler.threadpool.ThreadPoolSizeOverrideService;
import com.selvovo.internal.services.rest.converters.ThreadPoolSizeOverrideConverter;
import com.selvovo.services.rest.model.RestThreadPoolSizeOverride;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(ThreadPoolSizeOverrideWebService.BASE_PATH)
public class ThreadPoolSizeOverrideWebService {
	public static final String BASE_PATH = "/api/thread-pool-size-override";
	private final ThreadPoolSizeOverrideService overrideService;
	private final ThreadPoolSizeOverrideConverter converter;

	@Inject
	public ThreadPoolSizeOverrideWebService(ThreadPoolSizeOverrideService overrideService,
			ThreadPoolSizeOverrideConverter converter) {
		this.overrideService = overrideService;
		this.converter = converter;
	}

	@GetMapping
	public RestThreadPoolSizeOverride retrieveOverrides() {
		return converter.toModelOverride(overrideService.getOverride());
	}

	@PostMapping
	public void updateOverrides(@RequestBody RestThreadPoolSizeOverride threadPoolOverride) {
		// A count that is missing from the JSON body arrives as null and is passed on as an empty
		// Optional, so the body can carry one count without the other.
		overrideService.applyOverride(new ThreadPoolSizeOverride(
				Optional.ofNullable(threadPoolOverride.getProcessingThreads()),
				Optional.ofNullable(threadPoolOverride.getChangeDetectionThreads())));
	}

}
