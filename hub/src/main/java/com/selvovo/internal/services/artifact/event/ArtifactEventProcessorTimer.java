/*
 * Creates the two timers that a processor uses for one channel: one for the whole processing of an
 * event and one for the subscriber dispatch alone. Each metric name is the processor class base
 * name, then the channel id, then "duration" or "dispatch".
 */
package com.selvovo.internal.services.artifact.event;

import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

class ArtifactEventProcessorTimer {

	private static final String DURATION = "duration";
	private static final String DISPATCH = "dispatch";

	private static final MetricsName BASE_METRICS_NAME = MetricsName.name(ArtifactEventProcessor.class);

	private final Timer durationTimer;
	private final Timer dispatchTimer;

	/**
	 * Both timers are obtained once, at construction, and reused for every timing of this
	 * processor.
	 */
	ArtifactEventProcessorTimer(MetricsService metricsService, String channelId) {
		durationTimer = metricsService.timer(processingDurationMetricsName(channelId));
		dispatchTimer = metricsService.timer(processingDispatchMetricsName(channelId));
	}

	Timer getDurationTimer() {
		return durationTimer;
	}

	Timer getDispatchTimer() {
		return dispatchTimer;
	}

	private MetricsName processingDurationMetricsName(String channelId) {
		return MetricsName.name(BASE_METRICS_NAME, channelId, DURATION);
	}

	private MetricsName processingDispatchMetricsName(String channelId) {
		return MetricsName.name(BASE_METRICS_NAME, channelId, DISPATCH);
	}

}
