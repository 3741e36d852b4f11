package com.selvovo.connector.planview.crud.convert;

import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Parses option ids out of Planview value keys.
 */
public class PlanviewValueWithLabelConverterHelper {
    private static final Pattern VALUE_WITH_LABEL_FORMAT = Pattern.compile("key://2/([^/]+)/([^/]+)");

    @Nullable
    static String extractOptionIdFrom(@Nullable String value) {
        if (value != null) {
            Matcher matcher = VALUE_WITH_LABEL_FORMAT.matcher(value);
            if (matcher.matches() && matcher.groupCount() == 2) {
                return matcher.group(2); // second group holds the option id
            }
        }
        return Strings.emptyToNull(value);
    }
}
