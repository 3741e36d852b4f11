/*
 * Keeps the instant of the last full scan for each Quartz trigger in a plain HashMap, and every
 * read and write is synchronized on that map so concurrent callers see consistent entries; a
 * trigger never set gives null.
 */
package com.selvovo.internal.services.artifact.event;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;
import org.quartz.TriggerKey;
import org.springframework.stereotype.Component;

/**
 * Tracks the time markers for performing a full scan for a given trigger.
 *
 */
@Component
class FullScanTriggerMarkerService {
	private final Map<TriggerKey, Instant> triggerToFullScan = new HashMap<>();

	@Nullable Instant getLastFullScanMarker(TriggerKey triggerKey) {
		synchronized (triggerToFullScan) {
			return triggerToFullScan.get(triggerKey);
		}
	}

	void setLastFullScanMarker(TriggerKey triggerKey, Instant time) {
		synchronized (triggerToFullScan) {
			triggerToFullScan.put(triggerKey, time);
		}
	}
}
