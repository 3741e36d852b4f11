/*
 * Parses a show-level string by exact, case-sensitive match on the constant's name; null or
 * unknown text gives null.
 */
package com.selvovo.connector.hp.ppm.crud;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

public enum HpPpmWorklogShowLevel {
    PERIOD, DAY, HOURS;

    @Nullable
    public static HpPpmWorklogShowLevel of(@Nullable String showLevel) {
        if (showLevel == null) {
            return null;
        }
        if (Objects.equals(showLevel, "PERIOD")) {
            return HpPpmWorklogShowLevel.PERIOD;
        }
        if (Objects.equals(showLevel, "DAY")) {
            return HpPpmWorklogShowLevel.DAY;
        }
        if (Objects.equals(showLevel, "HOURS")) {
            return HpPpmWorklogShowLevel.HOURS;
        }
        return null;
    }

}
