/*
 * Declares the licensed features for synchronization as shared constants that cannot be
 * instantiated. Each one is built by LicensedFeature.create or createRestricted from an
 * identifier, a display name and the type of value the feature carries.
 */
package com.selvovo.hub.sync;

import com.selvovo.hub.artifactmodel.BuiltInArtifactModels;
import com.selvovo.hub.license.LicensedFeature;

public class SyncFeatures {

    public static final LicensedFeature<Void> WORK_ITEM_SYNCHRONIZATION_FEATURE = LicensedFeature
            .create("com.selvovo.sync.synchronization", "Synchronization", Void.class);

    public static final LicensedFeature<Void> CONTAINMENT_SYNCHRONIZATION_FEATURE = LicensedFeature
            .createRestricted("com.selvovo.sync.containment", "Containment", Void.class);

    public static final LicensedFeature<Void> HETEROGENEOUS_CONTAINMENT_FEATURE = LicensedFeature.create(
            "com.selvovo.sync.containment.heterogeneous_containment", "Heterogeneous Containment", Void.class);

    public static final LicensedFeature<Void> TEST_STEP_SYNCHRONIZATION = LicensedFeature.create(
            "com.selvovo.sync.test.step.synchronization", "Test Step Synchronization", Void.class);
    /**
     * Unlike the Void features above, this feature and the worklog one below carry a
     * BuiltInArtifactModels value.
     */
    public static final LicensedFeature<BuiltInArtifactModels> BUILT_IN_MODELS_WITH_TEST_STEPS = LicensedFeature.create(
            "com.selvovo.sync.test.step.built.in.models", "Built In Models With Test Steps", BuiltInArtifactModels.class);

    public static final LicensedFeature<Void> TIME_TRACKING = LicensedFeature.createRestricted(
            "com.selvovo.sync.timetracking", "Time Tracking", Void.class);

    public static final LicensedFeature<BuiltInArtifactModels> BUILT_IN_MODELS_WITH_WORKLOGS = LicensedFeature.create(
            "com.selvovo.sync.timetracking.built.in.models", "Built In Models With Worklogs", BuiltInArtifactModels.class);

    /**
     * The private constructor stops instances, so the class only holds constants.
     */
    private SyncFeatures() {
    }
}
