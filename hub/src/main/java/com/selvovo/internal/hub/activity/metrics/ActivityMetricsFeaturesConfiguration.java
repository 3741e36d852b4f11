/*
 * Registers the full and limited activity metrics dashboard features as Spring beans of type
 * LicensedFeature. Each bean is a constant taken from ActivityMetricsFeatures.
 */
package com.selvovo.internal.hub.activity.metrics;

import com.selvovo.hub.activity.metrics.ActivityMetricsFeatures;
import com.selvovo.hub.license.LicensedFeature;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ActivityMetricsFeaturesConfiguration
{
    @Bean
    LicensedFeature<?> activityMetricsDashboarFull()
    {
        return ActivityMetricsFeatures.ACTIVITY_METRICS_DASHBOARD_FULL;
    }

    @Bean
    LicensedFeature<?> activityMetricsDashboardLimited()
    {
        return ActivityMetricsFeatures.ACTIVITY_METRICS_DASHBOARD_LIMITED;
    }
}
