/*
 * Declares the hub's licensed features as constants, each built by createFeature from an id
 * suffix, a display label and the type of data a license can attach to it. Most features carry
 * Void and act only as on/off switches. Three carry data: InternalTypeConnectors (a list of
 * connector kinds), CloudOemBranding (two file references), and a class that
 * IntegrationArtifactObserverExecutor fetches from the Spring context. The class holds only static
 * constants and cannot be instantiated.
 */
package com.selvovo.services.license;

import com.google.common.base.Preconditions;
import com.selvovo.hub.license.LicensedFeature;

public class HubFeatures {
    /**
     * Shared by every feature id; for example, the suffix "final.update" yields the id
     * "com.selvovo.services.final.update".
     */
    private static final String PREFIX = "com.selvovo.services.";

    /**
     * A null suffix is rejected with Guava's NullPointerException before concatenation, because
     * plain string concatenation would silently turn null into the text "null" inside the id.
     */
    private static <T> LicensedFeature<T> createFeature(String idSuffix, String label, Class<T> type) {
        return LicensedFeature.create(PREFIX + Preconditions.checkNotNull(idSuffix), label, type);
    }

    public static final LicensedFeature<InternalTypeConnectors> REPOSITORY_COLLECTION_INTERNAL_TYPES = //
            createFeature("repositorycollection.internaltype", "Internal Types", InternalTypeConnectors.class);

    public static final LicensedFeature<Void> INTEGRATION_LANDSCAPE_DIAGRAM = //
            createFeature("integration.landscape.diagram", "Integration Landscape Diagram", Void.class);

    public static final LicensedFeature<Void> WORKITEM_TREATMENT_FOR_CONTAINERS = //
            createFeature("workitem.treatment.for.containers", "Workitem Treatment for Containers", Void.class);

    public static final LicensedFeature<Void> SHOW_UNLICENSED_CONNECTORS = //
            createFeature("show.unlicensed.connectors", "Show Unlicensed Connectors", Void.class);

    public static final LicensedFeature<Void> SHOW_UNLICENSED_INTEGRATION_STYLES = //
            createFeature("show.unlicensed.integration.styles", "Show Unlicensed Integration Styles", Void.class);

    public static final LicensedFeature<Void> CONFIGURATION_IMPORT = //
            createFeature("configuration.import", "Configuration Import", Void.class);

    public static final LicensedFeature<Void> COOKIE_SCRIPT_AUTHENTICATOR = //
            createFeature("authentication.cookie.script", "Authentication Cookie Script", Void.class);

    public static final LicensedFeature<Void> FINAL_UPDATE = //
            createFeature("final.update", "Final Update", Void.class);

    public static final LicensedFeature<Void> CHANGE_DETECTION_CRON = //
            createFeature("change.detection.cron", "Change Detection with Cron", Void.class);

    public static final LicensedFeature<Void> FIELD_CONFLICT_RESOLUTION = //
            createFeature("field.conflict.resolution", "Field Specific Conflict Resolution", Void.class);

    public static final LicensedFeature<Void> CONDITIONAL_FIELD_FLOW = //
            createFeature("conditional.field.flow", "Conditional Field Flow", Void.class);

    public static final LicensedFeature<Void> TIME_TRACKING_ARTIFACT_TYPES = //
            createFeature("time.tracking.artifact.types", "Time Tracking Artifact Types", Void.class);

    public static final LicensedFeature<CloudOemBranding> CLOUD_OEM_BRANDING = //
            createFeature("cloud.oem.branding", "Cloud OEM Branding", CloudOemBranding.class);

    /**
     * IntegrationArtifactObserverExecutor treats this feature's licensed data as a bean class,
     * casts the bean it gets to IntegrationArtifactObserver and calls it.
     */
    public static final LicensedFeature<Class<? extends IntegrationArtifactObserver>> INTEGRATION_ARTIFACT_OBSERVER = //
            createFeature("integration.artifact.observer", "Integration Artifact Observer",
                    (Class) IntegrationArtifactObserver.class.getClass());

    private HubFeatures() {}
}
