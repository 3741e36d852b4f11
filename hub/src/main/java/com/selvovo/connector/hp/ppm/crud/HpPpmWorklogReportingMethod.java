/*
 * Parses a reporting-method string by exact, case-sensitive match on the constant's name; null or
 * any other text gives null.
 */
package com.selvovo.connector.hp.ppm.crud;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public enum HpPpmWorklogReportingMethod {
    HOURS, DAYS, PERCENT;

    @Nullable
    public static HpPpmWorklogReportingMethod of(@Nullable String bucketMethod) {
        if (bucketMethod == null) {
            return null;
        }
        if (Objects.equals(bucketMethod, "HOURS")) {
            return HpPpmWorklogReportingMethod.HOURS;
        }
        if (Objects.equals(bucketMethod, "DAYS")) {
            return HpPpmWorklogReportingMethod.DAYS;
        }
        if (Objects.equals(bucketMethod, "PERCENT")) {
            return HpPpmWorklogReportingMethod.PERCENT;
        }
        return null;
    }

}
