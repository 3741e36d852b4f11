/*
 * Maps the numeric field-type codes in the JSON to constants, each flagged as supported by the
 * connector or not. SEE_ALSO is the only constant flagged unsupported. UNKNOWN counts as not known
 * even though it is flagged supported.
 */
package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.gson.annotations.SerializedName;

public enum BugzillaFieldType {
    @SerializedName("0")
    UNKNOWN(true),

    @SerializedName("1")
    STRING(true),

    @SerializedName("2")
    SINGLE_SELECT(true),

    @SerializedName("3")
    MULTI_SELECT(true),

    @SerializedName("4")
    MULTI_LINE_STRING(true),

    @SerializedName("5")
    DATETIME(true),

    @SerializedName("6")
    BUG_ID(true),

    @SerializedName("7")
    SEE_ALSO(false),

    @SerializedName("8")
    KEYWORDS(true),

    @SerializedName("9")
    DATE(true),

    @SerializedName("10")
    INTEGER(true);

    private boolean isSupported;

    private BugzillaFieldType(boolean isSupported) {
        this.isSupported = isSupported;
    }

    public boolean isSupportedByConnector() {
        return this.isSupported;
    }

    public boolean isKnown() {
        // Comparing enum constants with equals matches by identity, so only UNKNOWN returns false.
        return !equals(UNKNOWN);
    }

}
