/*
 * Defines the purchasable add-ons as constants. Each is built once at class initialization by
 * createAddon with an id and a display name, followed by one or more builder calls that grant
 * features and then create(). Connector kinds bundle some of these groups, as GIT does with
 * SCM_ADDON, while the editions request the same features through the builder directly rather than
 * through these constants.
 */
package com.selvovo.hub.product;

import static com.selvovo.internal.hub.product.LicensedFeatureGroupBuilderDecorator.createAddon;

import com.selvovo.hub.license.LicensedFeatureGroup;

public class ProductAddons {
    public static final LicensedFeatureGroup DATA_ADDON = createAddon("com.selvovo.data_addon",
            "Enterprise Data Stream Add-on").addData().create();
    public static final LicensedFeatureGroup GATEWAY_ADDON = createAddon("com.selvovo.gateway_addon", "Gateway Add-on")
            .addGateway().create();
    /**
     * Bundled into the GIT connector kind.
     */
    public static final LicensedFeatureGroup SCM_ADDON = createAddon("com.selvovo.scm_addon", "SCM Integration Add-on")
            .addScm().create();
    /**
     * Requests two features; heterogeneous containment is also granted on its own by
     * HETEROGENEOUS_CONTAINMENT below.
     */
    public static final LicensedFeatureGroup TEST_MANAGEMENT_ADDON = createAddon("com.selvovo.test_management_addon",
            "Test Management Add-on").addTestStepSynchronization().addHeterogeneousContainment().create();
    public static final LicensedFeatureGroup INTEGRATION_DIAGRAM_ADDON = createAddon(
            "com.selvovo.integration_landscape_diagram_addon", "Integration Diagram Add-on").addIntegrationDiagram()
                    .create();
    /**
     * addHttpClientApi is also in ProductEditions.addCommonFeatures but not in the deprecated
     * editions' version of it.
     */
    public static final LicensedFeatureGroup HTTP_CLIENT_API = createAddon("com.selvovo.http_client_api_addon",
            "Advanced HTTP Extensions").addHttpClientApi().create();
    /**
     * Bundled into the PLANVIEW_PORTFOLIOS connector kind, and included in every edition in
     * ProductEditions, directly in ALL and through addCommonFeatures in the rest.
     */
    public static final LicensedFeatureGroup WORKITEM_TREATMENT_FOR_CONTAINERS = createAddon(
            "com.selvovo.workitem_treatment_for_containers", "Workitem Treatment for Containers")
                    .addWorkitemTreatmentForContainers().create();
    public static final LicensedFeatureGroup FINAL_UPDATE = createAddon("com.selvovo.final_update",
            "Final Update").addFinalUpdate().create();
    public static final LicensedFeatureGroup TROUBLESHOOTING_USER = createAddon("com.selvovo.troubleshooting_user",
            "Troubleshooting User").addTroubleshootingUser().create();
    /**
     * Cron change detection is also requested in both addCommonFeatures chains.
     */
    public static final LicensedFeatureGroup CHANGE_DETECTION_CRON = createAddon("com.selvovo.change_detection_cron",
            "Change Detection with Cron").addCron().create();
    public static final LicensedFeatureGroup ACTIVITY_METRICS = createAddon(
            "com.selvovo.platform_activity_metrics_dashboard_full_addon", "Activity Metrics Dashboard (All Features)")
                    .addActivityMetricsFull().create();
    public static final LicensedFeatureGroup CONDITIONAL_FIELD_FLOW = createAddon(
            "com.selvovo.conditional_field_flow_addon", "Conditional Field Flow").addConditionalFieldFlow().create();
    public static final LicensedFeatureGroup FIELD_CONFLICT_RESOLUTION = createAddon(
            "com.selvovo.field_conflict_resolution_addon", "Field Specific Conflict Resolution")
                    .addFieldConflictResolution().create();
    public static final LicensedFeatureGroup HETEROGENEOUS_CONTAINMENT = createAddon(
            "com.selvovo.sync.containment.heterogeneous_containment_addon", "Heterogeneous Containment")
                    .addHeterogeneousContainment().create();
    /**
     * Payload scripting is separate from addAllScripting; of the editions, only
     * ProductEditions.ALL calls both.
     */
    public static final LicensedFeatureGroup PAYLOAD_TRANSFORMATION = createAddon(
            "com.selvovo.services.scripting.payloadTransformation_addon", "Payload Transformation Extension")
                    .addPayloadScripting().create();
    /**
     * None of the edition chains call addPersonScripting; this add-on is the only place it is
     * requested.
     */
    public static final LicensedFeatureGroup PERSON_MAPPING = createAddon(
            "com.selvovo.services.scripting.personMapping_addon", "Person Reconciliation Extension")
                    .addPersonScripting().create();
    public static final LicensedFeatureGroup PLAIN_KEY_VALUE_STORE = createAddon(
            "com.selvovo.services.scripting.keyValueStore_plain_addon", "Plain Key-Value Stores")
                    .addPlainKeyValueStore().create();

    public static final LicensedFeatureGroup COOKIE_SCRIPT_AUTHENTICATOR = createAddon(
            "com.selvovo.services.authentication.cookie.script_addon", "Authentication Cookie Script")
                    .addAuthenticationCookieScript().create();
    /**
     * Likewise the only group that calls addLicenseAllLicensable; ProductEditions.ALL instead
     * lists every LicensableConnectorKinds constant.
     */
    public static final LicensedFeatureGroup LICENSE_ALL_LICENSABLE = createAddon(
            "com.selvovo.services.connector.license.all.licensable",
            "License All Licensable Connectors").addLicenseAllLicensable().create();

    /**
     * Requests time tracking alone; ProductEditions.ALL pairs addTimeTracking with
     * addTimeTrackingArtifactTypes.
     */
    public static final LicensedFeatureGroup TIME_TRACKING = createAddon("com.selvovo.timetracking_addon",
            "Time Tracking").addTimeTracking().create();

    private ProductAddons() {
    }
}
