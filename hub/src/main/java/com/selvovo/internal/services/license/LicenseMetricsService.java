/*
 * Publishes a gauge of the days left until the license expires, and registers it with the metrics
 * service when the metrics lifecycle initializes. The gauge reads the license list again on every
 * read, so it follows license changes without being registered again.
 */
package com.selvovo.internal.services.license;

import static com.google.common.base.Preconditions.checkNotNull;
import static java.time.temporal.ChronoUnit.DAYS;

import com.selvovo.hub.license.License;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.lifecycle.MetricsLifecycle;
import com.selvovo.metrics.Gauge;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.time.LocalDate;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class LicenseMetricsService implements MetricsLifecycle {

    static final MetricsName EXPIRY_METRIC = MetricsName.name(License.class, "expiresInDays");

    private final LicenseService licenseService;
    private final Gauge<Long> licenseExpiryGauge = new Gauge<Long>() {
        @Override
        public Long getValue() {
            List<License> licenses = licenseService.list();
            if (!licenses.isEmpty()) {
                License license = licenses.get(0);
                // Only the first listed license counts, and a license without an expiry date reads
                // as Long.MAX_VALUE. An expired license gives a negative count, e.g. an expiry
                // date of yesterday gives -1.
                return (license.getExpiryDate() != null) ? DAYS.between(LocalDate.now(), license.getExpiryDate())
                        : Long.MAX_VALUE;
            } else {
                // With no license at all the gauge reads 0, the same value as a license that
                // expires today.
                return 0L;
            }
        }
    };
    private final MetricsService metricsService;

    @Inject
    LicenseMetricsService(LicenseService licenseService, MetricsService metricsService) {
        this.licenseService = checkNotNull(licenseService);
        this.metricsService = checkNotNull(metricsService);
    }

    @Override
    public void initialize() {
        metricsService.registerGauge(EXPIRY_METRIC, licenseExpiryGauge);
    }
}
