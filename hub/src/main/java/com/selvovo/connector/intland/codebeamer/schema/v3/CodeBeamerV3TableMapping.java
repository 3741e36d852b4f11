package com.selvovo.connector.intland.codebeamer.schema.v3;

import com.google.common.annotations.VisibleForTesting;

public class CodeBeamerV3TableMapping {

    @VisibleForTesting
    static final String TABLE_MAPPING_ENABLED = "com.selvovo.connector.intland.codebeamer.tableMapping.enabled";

    /**
     * @return true if table mapping is enabled through the system property, false otherwise.
     */
    public static boolean isTableMappingEnabled() {
        // This is read on every call, so changing the system property takes effect at the next
        // schema retrieval. An unset or non-"true" value means disabled.
        return Boolean.parseBoolean(System.getProperty(TABLE_MAPPING_ENABLED));
    }

}
