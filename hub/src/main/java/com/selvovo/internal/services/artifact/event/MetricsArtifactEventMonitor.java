/*
 * Records per-channel metrics across an artifact event's lifecycle. Publishing, processing starts,
 * successes and failures each mark a meter, and an in-flight "processing" counter goes up on start
 * and down on success or failure. Histograms record the scheduling delay and the event's total
 * age, both in nanoseconds. Each metric name is built from the channel class, the channel id and a
 * suffix, and the metric is fetched from the metrics service on every call. Each start must be
 * followed by one processed or failed call, or the counter drifts.
 */
package com.selvovo.internal.services.artifact.event;

import com.google.common.base.Preconditions;
import com.selvovo.hub.artifactevent.ArtifactEvent;
import com.selvovo.hub.artifactevent.ArtifactEventChannel;
import com.selvovo.hub.artifactevent.storage.ArtifactEventStorageEntry;
import com.selvovo.metrics.Counter;
import com.selvovo.metrics.Histogram;
import com.selvovo.metrics.Meter;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class MetricsArtifactEventMonitor extends ArtifactEventMonitor {
	private final MetricsService metricsService;

	@Inject
	MetricsArtifactEventMonitor(MetricsService metricsService) {
		this.metricsService = Preconditions.checkNotNull(metricsService);
	}

	@Override
	public void eventPublished(ArtifactEventChannel channel, ArtifactEvent event) {
		getMeter(channel, "publish").mark();
	}

	@Override
	public void eventProcessingStarted(ArtifactEventChannel channel, ArtifactEvent event,
			ArtifactEventStorageEntry artifactEventEntry) {
		// The delay is wall-clock milliseconds since the entry's scheduled time: scheduled 1500 ms
		// ago gives 1500, recorded as 1,500,000,000 ns. A schedule time in the future gives a
		// negative value.
		long delay = System.currentTimeMillis() - artifactEventEntry.getScheduleTime().getTime();
		long delayInNanos = convertDelayFromMillisToNanos(delay);
		getHistogram(channel, "processingDelay").update(delayInNanos);
		getMeter(channel, "process").mark();
		getCounter(channel, "processing").increment();
	}

	@Override
	public void eventProcessed(ArtifactEventChannel channel, ArtifactEvent event) {
		getMeter(channel, "processSuccess").mark();
		getCounter(channel, "processing").decrement();

		// The duration runs from the event's creation, not from the start of processing, so it
		// includes time spent waiting in the queue.
		getHistogram(channel, "processDuration").update(calculateDurationInNanoSeconds(event));
	}

	@Override
	public void eventProcessingFailed(ArtifactEventChannel channel, ArtifactEvent event, RuntimeException exception) {
		getMeter(channel, "processError").mark();
		getCounter(channel, "processing").decrement();

		getHistogram(channel, "processDuration").update(calculateDurationInNanoSeconds(event));
	}

	private long calculateDurationInNanoSeconds(ArtifactEvent event) {
		return Duration.between(event.getCreated(), Instant.now()).toNanos();
	}

	private Meter getMeter(ArtifactEventChannel channel, String name) {
		return metricsService.meter(MetricsName.name(ArtifactEventChannel.class, channel.getId(), name));
	}

	private Histogram getHistogram(ArtifactEventChannel channel, String name) {
		return metricsService.histogram(MetricsName.name(ArtifactEventChannel.class, channel.getId(), name));
	}

	private Counter getCounter(ArtifactEventChannel channel, String name) {
		return metricsService.counter(MetricsName.name(ArtifactEventChannel.class, channel.getId(), name));
	}

	private long convertDelayFromMillisToNanos(long delay) {
		return TimeUnit.MILLISECONDS.toNanos(delay);
	}
}
