/*
 * Factories for the value fragments used on the right-hand side of comparisons. Each returns an
 * anonymous PlanviewSqlQueryFunction whose apply builds text from the captured argument, and
 * functions nest, so lower(column("name")) yields LOWER(name). Only string escapes its input;
 * column, calculate and the number forms insert their argument as it is.
 */
package com.selvovo.connector.planview.sql;

import static com.google.common.base.Preconditions.checkNotNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PlanviewSqlQueryFunctions {
    public static PlanviewSqlQueryFunction column(String value) {
        checkNotNull(value, "column must not be null");
        return new PlanviewSqlQueryFunction() {
            @Override
            public String apply() {
                return value;
            }
        };
    }

    public static PlanviewSqlQueryFunction string(String value) {
        checkNotNull(value, "value must not be null");
        return new PlanviewSqlQueryFunction() {
            @Override
            public String apply() {
                return "'" + escape() + "'";
            }

            private String escape() {
                // Doubles each single quote, so the text it's becomes 'it''s' once quoted by
                // apply.
                return value.replace("'", "''");
            }
        };
    }

    public static PlanviewSqlQueryFunction date(Date date) {
        checkNotNull(date, "date must not be null");
        return new PlanviewSqlQueryFunction() {
            @Override
            public String apply() {
                // The brackets around DATE are a bracket-quoted type name, a form SQL
                // Server accepts. CAST is a keyword and stays unquoted.
                return "CAST('" + formatDate() + "' AS [DATE])";
            }

            private String formatDate() {
                // Pattern dd-MMM-yyyy with a US locale gives English month abbreviations,
                // upper-cased to a form such as MAR; the zone is fixed to UTC so the calendar day
                // does not depend on the JVM's default zone.
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.format(date).toUpperCase(Locale.US);
            }
        };
    }

    public static PlanviewSqlQueryFunction number(int value) {
        return new PlanviewSqlQueryFunction() {
            @Override
            public String apply() {
                return String.valueOf(value);
            }
        };
    }

    /**
     * String.valueOf on the object calls its toString, and a null Number renders as the text null.
     */
    public static PlanviewSqlQueryFunction number(Number value) {
        return new PlanviewSqlQueryFunction() {
            @Override
            public String apply() {
                return String.valueOf(value);
            }
        };
    }

    /**
     * Behaves exactly like column: the given text is returned unchanged.
     */
    public static PlanviewSqlQueryFunction calculate(String value) {
        checkNotNull(value, "value must not be null");
        return new PlanviewSqlQueryFunction() {
            @Override
            public String apply() {
                return value;
            }
        };
    }

    public static PlanviewSqlQueryFunction lower(PlanviewSqlQueryFunction toLower) {
        checkNotNull(toLower, "to lower must not be null");
        return new PlanviewSqlQueryFunction() {
            @Override
            public String apply() {
                return "LOWER(" + toLower.apply() + ")";
            }
        };
    }

    public static PlanviewSqlQueryFunction isNull(PlanviewSqlQueryFunction expression, PlanviewSqlQueryFunction value) {
        checkNotNull(expression, "expression must not be null");
        checkNotNull(value, "value must not be null");
        return new PlanviewSqlQueryFunction() {
            @Override
            public String apply() {
                // isNull(column("qty"), number(0)) yields ISNULL(qty, 0).
                return "ISNULL(" + expression.apply() + ", " + value.apply() + ")";
            }
        };
    }

    private PlanviewSqlQueryFunctions() {
    }
}
