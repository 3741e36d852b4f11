/*
 * Exposes seven licensed features defined in SyncFeatures as Spring beans of type LicensedFeature.
 * Each bean method returns the shared constant, so the context and direct code use the same
 * instance.
 */
package com.selvovo.internal.hub.sync;

import com.selvovo.hub.license.LicensedFeature;
import com.selvovo.hub.sync.SyncFeatures;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SyncFeaturesConfiguration {

    /**
     * Spring names each bean after its method, so renaming a method changes the bean name but not
     * the feature it returns.
     */
    @Bean
    LicensedFeature<?> builtInModelsWithTestSteps() {
        return SyncFeatures.BUILT_IN_MODELS_WITH_TEST_STEPS;
    }

    @Bean
    LicensedFeature<?> containmentSynchronizationFeature() {
        return SyncFeatures.CONTAINMENT_SYNCHRONIZATION_FEATURE;
    }

    @Bean
    LicensedFeature<?> heterogeneousContainmentFeature() {
        return SyncFeatures.HETEROGENEOUS_CONTAINMENT_FEATURE;
    }

    @Bean
    LicensedFeature<?> testStepSynchronization() {
        return SyncFeatures.TEST_STEP_SYNCHRONIZATION;
    }

    @Bean
    LicensedFeature<?> timeTrackingFeature() {
        return SyncFeatures.TIME_TRACKING;
    }

    @Bean
    LicensedFeature<?> workItemSynchronizationFeature() {
        return SyncFeatures.WORK_ITEM_SYNCHRONIZATION_FEATURE;
    }

    @Bean
    LicensedFeature<?> buildInModelsWithWorklogs() {
        return SyncFeatures.BUILT_IN_MODELS_WITH_WORKLOGS;
    }
}
