/*
 * Immutable pair of optional thread pool sizes, one for the processing pool and one for change
 * detection. An empty value means ThreadPoolCalculator falls back to the size it computes for that
 * pool.
 */
package com.selvovo.hub.scheduler.threadpool;

import java.util.Optional;

public class ThreadPoolSizeOverride {
	  private final Optional<Long> processingThreads;
	  private final Optional<Long> changeDetectionThreads;
	  
	  public ThreadPoolSizeOverride(Optional<Long> processingThreads, Optional<Long> changeDetectionThreads) {
		  this.processingThreads = processingThreads;
		  this.changeDetectionThreads = changeDetectionThreads;
	  }
	  
	  public Optional<Long> getProcessingThreads() {
		return processingThreads;
	  }
	
	  public Optional<Long> getChangeDetectionThreads() {
		return changeDetectionThreads;
	  }

}
