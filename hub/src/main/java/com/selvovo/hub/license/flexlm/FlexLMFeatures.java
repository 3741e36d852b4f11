package com.selvovo.hub.license.flexlm;

import com.google.common.base.Preconditions;
import com.selvovo.hub.license.LicensedFeature;

public class FlexLMFeatures {

    /**
     * Every feature id is this prefix plus a suffix, so "token" becomes
     * "com.selvovo.hub.license.flexlm.token".
     */
    private static final String PREFIX = "com.selvovo.hub.license.flexlm.";

    public static final LicensedFeature<Void> FLEX_LM_TOKEN = createFeature("token", "FlexLM Token", Void.class);

    /**
     * Rejects a null suffix before concatenation, which would otherwise silently produce the text
     * "null" in the id.
     */
    private static <T> LicensedFeature<T> createFeature(String idSuffix, String label, Class<T> type) {
        return LicensedFeature.create(PREFIX + Preconditions.checkNotNull(idSuffix), label, type);
    }

}
