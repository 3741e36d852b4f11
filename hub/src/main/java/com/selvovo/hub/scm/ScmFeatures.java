/*
 * Shared constants for SCM commit integrations: two integration style ids and two licensed
 * features, each feature created once with Void as its type argument and reused by the
 * configuration classes.
 */
package com.selvovo.hub.scm;

import com.selvovo.hub.license.LicensedFeature;

public class ScmFeatures {
    public static final String SCM_CREATE_INTEGRATION_STYLE_ID = "com.selvovo.scm.create";
    public static final String SCM_UPDATE_INTEGRATION_STYLE_ID = "com.selvovo.scm.update";

    public static final LicensedFeature<Void> SCM_INTEGRATION_FEATURE = LicensedFeature.create(
            "com.selvovo.scm", "SCM Commit Integrations", Void.class);
    public static final LicensedFeature<Void> OUTBOUND_COLLECTION = LicensedFeature.create(
            "com.selvovo.services.collection.outbound", "Outbound Only Collection", Void.class);

    private ScmFeatures() {
    };
}
