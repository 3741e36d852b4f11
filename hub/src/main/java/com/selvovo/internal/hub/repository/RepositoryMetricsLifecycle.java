/*
 * Publishes gauges about disabled repositories. initialize registers two gauges for each
 * repository in the registry at that moment: a disabled flag and a disable date, named by
 * connector kind and id. It also registers a single count of currently disabled repositories. The
 * per-repository gauges keep only a handle and re-check the registry on every read, so a
 * repository removed later reads as null. Repositories added after initialize get no
 * per-repository gauges but are still included in the count, which is recomputed on each read.
 */
package com.selvovo.internal.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.RepositorySettingsService;
import com.selvovo.metrics.Gauge;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class RepositoryMetricsLifecycle implements MetricsLifecycle {

    /**
     * Reads the stored disable date as its Instant.toString text. It yields null when the
     * repository is no longer registered or when its settings, stored or default, carry no date.
     */
    private class RepositoryDisabledDateGauge implements Gauge<String> {

        private final ArtifactRepositoryHandle artifactRepositoryHandle;

        @Override
        public String getValue() {
            return getArtifactRepositoryHandleStream(getArtifactRepositoryHandle())
                    .map(r -> repositorySettingsService.retrieveOrDefaults(r).getConnectionDisabledDate())
                    .flatMap(Optional::stream)
                    .map(Objects::toString)
                    .findFirst()
                    .orElse(null);
        }

        public RepositoryDisabledDateGauge(ArtifactRepositoryHandle artifactRepositoryHandle) {
            this.artifactRepositoryHandle = artifactRepositoryHandle;
        }

        public ArtifactRepositoryHandle getArtifactRepositoryHandle() {
            return artifactRepositoryHandle;
        }
    }

    /**
     * Reads "true" when the repository is disabled and "false" otherwise. It yields null once the
     * repository is no longer in the registry.
     */
    private class RepositoryDisabledGauge implements Gauge<String> {

        private final ArtifactRepositoryHandle artifactRepositoryHandle;

        @Override
        public String getValue() {
            return getArtifactRepositoryHandleStream(getArtifactRepositoryHandle())
                    .map(r -> Boolean.toString(!repositorySettingsService.isRepositoryEnabled(r)))
                    .findFirst()
                    .orElse(null);
        }

        public RepositoryDisabledGauge(ArtifactRepositoryHandle artifactRepositoryHandle) {
            this.artifactRepositoryHandle = artifactRepositoryHandle;
        }

        public ArtifactRepositoryHandle getArtifactRepositoryHandle() {
            return artifactRepositoryHandle;
        }
    }

    /**
     * Matches by handle equals against the current registry contents. The stream is empty when the
     * repository is gone, which is what makes the gauges read null.
     */
    private Stream<ArtifactRepositoryHandle> getArtifactRepositoryHandleStream(ArtifactRepositoryHandle handle) {
        return artifactRepositoryRegistry.list().stream().map(ArtifactRepository::toHandle).filter(handle::equals);
    }

    /**
     * Each name extends the previous one, giving a chain of base, then repositories, then
     * disabled, then count. The per-repository names branch off DISABLED_REPOSITORIES.
     */
    private static final MetricsName METRICS_BASE = MetricsName.name(RepositoryMetricsLifecycle.class);
    private static final MetricsName REPOSITORIES = MetricsName.name(METRICS_BASE, "repositories");
    private static final MetricsName DISABLED_REPOSITORIES = MetricsName.name(REPOSITORIES, "disabled");
    private static final MetricsName DISABLED_REPOSITORIES_COUNT = MetricsName.name(DISABLED_REPOSITORIES, "count");

    private final MetricsService metricsService;
    private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
    private final RepositorySettingsService repositorySettingsService;

    @Inject
    RepositoryMetricsLifecycle(MetricsService metricsService, ArtifactRepositoryRegistry artifactRepositoryRegistry,
            RepositorySettingsService repositorySettingsService) {
        this.metricsService = metricsService;
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
        this.repositorySettingsService = repositorySettingsService;
    }

    @Override
    public void initialize() {
        artifactRepositoryRegistry.list()
                .stream()
                .map(ArtifactRepository::toHandle)
                .forEach(handle -> {
                    // Both gauges for a repository share the kind/id name. The date gauge only
                    // adds a trailing "date" segment.
                    metricsService.registerGauge(getRepositoryDisabledMetricName(handle),
                            new RepositoryDisabledGauge(handle));
                    metricsService.registerGauge(getRepositoryDisabledDateMetricName(handle),
                            new RepositoryDisabledDateGauge(handle));
                });
        // Registered as a method reference, so each read recounts instead of storing a value.
        metricsService.registerGauge(DISABLED_REPOSITORIES_COUNT, this::getNumberOfDisabledRepositories);
    }

    /**
     * Each read calls isRepositoryEnabled once per registered repository, which in turn scans the
     * stored settings.
     */
    private long getNumberOfDisabledRepositories() {
        return artifactRepositoryRegistry.list()
                .stream()
                .map(ArtifactRepository::toHandle)
                .filter(r -> !repositorySettingsService.isRepositoryEnabled(r))
                .count();
    }

    /**
     * For a handle of kind k and id 42, the name is DISABLED_REPOSITORIES, then k, then 42.
     * Handles that share a kind are grouped under the same kind segment.
     */
    private MetricsName getRepositoryDisabledMetricName(ArtifactRepositoryHandle handle) {
        return MetricsName.name(MetricsName.name(DISABLED_REPOSITORIES, handle.getConnectorKind()), handle.getId());
    }

    /**
     * Derived from the disabled-gauge name so the two metrics of a repository always sit together.
     */
    private MetricsName getRepositoryDisabledDateMetricName(ArtifactRepositoryHandle handle) {
        return MetricsName.name(getRepositoryDisabledMetricName(handle), "date");
    }
}
