/*
 * Holds the current thread pool size overrides. They are seeded at construction from two long
 * system properties and replaced at runtime through applyOverride, which then triggers a
 * processing restart with a message naming both values. The pair sits in an AtomicReference, so a
 * reader such as ThreadPoolCalculator always gets either the whole old pair or the whole new one.
 */
package com.selvovo.hub.scheduler.threadpool;

import com.selvovo.hub.lifecycle.ProcessingServiceRestartService;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ThreadPoolSizeOverrideService {
	static final SystemPropertyKey<Long> CHANGE_DETECTION_THREAD_POOL_SIZE = SystemPropertyKey.longProperty("com.selvovo.hub.changeDetectionThreadPoolSize");
	static final SystemPropertyKey<Long> PROCESSING_THREAD_POOL_SIZE = SystemPropertyKey.longProperty("com.selvovo.hub.processingThreadPoolSize");
	private final ProcessingServiceRestartService restartService;
	private final AtomicReference<ThreadPoolSizeOverride> override = new AtomicReference<>();
	
	@Inject
	public ThreadPoolSizeOverrideService(SystemProperties systemProperties, ProcessingServiceRestartService restartService){
		this.override.set(new ThreadPoolSizeOverride(
			systemProperties.getProperty(PROCESSING_THREAD_POOL_SIZE),
			systemProperties.getProperty(CHANGE_DETECTION_THREAD_POOL_SIZE)
		));

		this.restartService = restartService;
	}
	
	public void applyOverride(ThreadPoolSizeOverride newOverride) {
		// The new pair is stored before restart is called, so anything that reads the override
		// during the restart already sees the new sizes.
		this.override.set(new ThreadPoolSizeOverride(
				newOverride.getProcessingThreads(),
				newOverride.getChangeDetectionThreads()
		));
		// orElse(null) makes an unset pool show as the word null in the message.
		this.restartService.restart(MessageFormat.format("Thread pool override size updated. Processing override: {0}. Change detection override: {1}.",
				newOverride.getProcessingThreads().orElse(null),
				newOverride.getChangeDetectionThreads().orElse(null)
			));
	}
	
	public ThreadPoolSizeOverride getOverride(){
		return this.override.get();
	}
}
