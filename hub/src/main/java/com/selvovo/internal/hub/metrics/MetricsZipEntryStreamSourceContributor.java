/*
 * Adds a metrics.json entry to the application-state sources, whose content is the serialized
 * metric registry. The content is given as a lambda rather than a string, so getSources itself
 * performs no serialization.
 */
package com.selvovo.internal.hub.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.applicationstate.StringZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSource;
import com.selvovo.hub.applicationstate.ZipEntryStreamSourceContributor;
import com.selvovo.hub.metrics.MetricRegistrySerializer;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class MetricsZipEntryStreamSourceContributor implements ZipEntryStreamSourceContributor {

	private final MetricRegistrySerializer metricRegistrySerializer;

	@Inject
	MetricsZipEntryStreamSourceContributor(MetricRegistrySerializer metricsRegistrySerializer) {
		this.metricRegistrySerializer = checkNotNull(metricsRegistrySerializer);
	}

	@Override
	public List<ZipEntryStreamSource> getSources() {
		// Each call returns a new single-element list with a fresh source; serializeToString runs
		// only when the lambda is invoked.
		return ImmutableList.of(new StringZipEntryStreamSource(
				"metrics",
				"metrics.json",
				() -> metricRegistrySerializer.serializeToString()));
	}

}
