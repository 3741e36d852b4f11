/*
 * Defines the current editions, each built once at class initialization by createEdition and
 * finished with create(). All but ALL start from addCommonFeatures and add tiers on top: the cloud
 * editions skip the authentication-cookie-script and show-unlicensed features, and the enterprise
 * and ultimate tiers add data and gateway. ALL instead chains each of its features explicitly.
 */
package com.selvovo.hub.product;

import static com.selvovo.internal.hub.product.LicensedFeatureGroupBuilderDecorator.createEdition;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.license.LicensedFeatureGroup;
import com.selvovo.internal.hub.product.LicensedFeatureGroupBuilderDecorator;

public class ProductEditions {
    /**
     * LicensableConnectorKinds.values() returns a fresh array, copied into an ImmutableList so
     * that every connector kind, custom and restricted ones included, becomes a repository
     * collection type; this also initializes that enum and, through it, ProductAddons.
     */
    public static final LicensedFeatureGroup ALL = createEdition("com.selvovo.all", "All Functionality").addData()
            .addGateway().addSynchronization().addHeterogeneousContainment().addIntegrationDiagram()
            .addTestStepSynchronization().addAllScripting().addPayloadScripting().addPlainKeyValueStore()
            .addWorkitemTreatmentForContainers().addShowUnlicensedCapabilitiesFeatures().addConfigurationImport()
            .addActivityMetricsFull().addRepositoryCollectionInternalTypes(ImmutableList.copyOf(LicensableConnectorKinds.values()))
            .addAuthenticationCookieScript().addScm().addFinalUpdate().addTimeTracking().addTroubleshootingUser()
            .addCron().addFieldConflictResolution().addConditionalFieldFlow().addTimeTrackingArtifactTypes().create();

    public static final LicensedFeatureGroup PRO = addCommonFeatures(
            createEdition("com.selvovo.pro", "Tasktop Pro")).addAuthenticationCookieScript()
                    .addShowUnlicensedCapabilitiesFeatures().create();

    /**
     * Requests the same features as ULTIMATE below; the two differ only in id and display name.
     */
    public static final LicensedFeatureGroup ENTERPRISE = addCommonFeatures(
            createEdition("com.selvovo.enterprise", "Tasktop Enterprise")).addAuthenticationCookieScript()
                    .addShowUnlicensedCapabilitiesFeatures().addData().addGateway().create();

    /**
     * The ".v2" id keeps this edition apart from the deprecated "com.selvovo.ultimate" edition.
     */
    public static final LicensedFeatureGroup ULTIMATE = addCommonFeatures(
            createEdition("com.selvovo.ultimate.v2", "Tasktop Ultimate")).addAuthenticationCookieScript()
                    .addShowUnlicensedCapabilitiesFeatures().addData().addGateway().create();

    /**
     * Just the common features; nothing is chained between addCommonFeatures and create().
     */
    public static final LicensedFeatureGroup CLOUD_PRO = addCommonFeatures(
            createEdition("com.selvovo.cloud.pro", "Tasktop Cloud Pro")).create();

    /**
     * Same feature chain as CLOUD_ULTIMATE below.
     */
    public static final LicensedFeatureGroup CLOUD_ENTERPRISE = addCommonFeatures(
            createEdition("com.selvovo.cloud.enterprise", "Tasktop Cloud Enterprise")).addData().addGateway().create();

    /**
     * The ".v2" id keeps this edition apart from the deprecated "com.selvovo.cloud.ultimate"
     * edition.
     */
    public static final LicensedFeatureGroup CLOUD_ULTIMATE = addCommonFeatures(
            createEdition("com.selvovo.cloud.ultimate.v2", "Tasktop Cloud Ultimate")).addData().addGateway().create();

    private ProductEditions() {
    }

    /**
     * Extends the chain of DeprecatedProductEditions.addCommonFeatures with workitem treatment for
     * containers and the HTTP client API; it returns the builder unfinished, so each caller must
     * still call create().
     */
    private static LicensedFeatureGroupBuilderDecorator addCommonFeatures(LicensedFeatureGroupBuilderDecorator builder) {
        return builder.addSynchronization().addIntegrationDiagram().addAllScripting().addPlainKeyValueStore()
                .addActivityMetricsFull().addFinalUpdate().addTroubleshootingUser().addFieldConflictResolution()
                .addConditionalFieldFlow().addHeterogeneousContainment().addTestStepSynchronization().addCron()
                .addWorkitemTreatmentForContainers().addHttpClientApi();

    }
}
