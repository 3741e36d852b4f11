/*
 * Static helpers that read number field metadata. One check flags three fixed titles as durations,
 * and readers return the "minimum" and "maximum" constraints as long or double values. Each reader
 * looks up its key and hands the raw value to one of two parsers, which accept only a String or an
 * absent value.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.exceptions.ConnectorException;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Helper class to define common methods for Number Field Creators.
 * <p>
 * Consider this a capabilities provider which can enable common functionality
 * no matter the extent.
 * <p>
 */
class CodeBeamerNumberCommonCapabilities {

    static final private String MINIMUM = "minimum";
    static final private String MAXIMUM = "maximum";

    /**
     * Indicate whether the passed in metadata contains a duration field.
     * 
     * @param metadata to check.
     * @return {@code true} if the field should be treated as a duration.
     */
    static boolean isStandardDurationField(final Map<?, ?> metadata) {
        // The title must match one of the three strings exactly, case included; any other title,
        // or a missing one, gives false.
        final Object title = metadata.get("title");
        return Objects.equals(title, "Spent Effort") || Objects.equals(title, "Planned Effort")
                || Objects.equals(title, "Accrued Effort");
    }

    static Optional<Long> getMinimumValueAsLong(final Map<?, ?> metadata) {
        return getConstraintValueAsLong(metadata.get(MINIMUM));
    }

    static Optional<Long> getMaximumValueAsLong(final Map<?, ?> metadata) {
        return getConstraintValueAsLong(metadata.get(MAXIMUM));
    }

    static Optional<Double> getMinimumValueAsDouble(final Map<?, ?> metadata) {
        return getConstraintValueAsDouble(metadata.get(MINIMUM));
    }

    static Optional<Double> getMaximumValueAsDouble(final Map<?, ?> metadata) {
        return getConstraintValueAsDouble(metadata.get(MAXIMUM));
    }

    /**
     * A String is parsed as a whole number: "10" gives Optional.of(10L), while "1.5" or "abc"
     * makes Long.parseLong throw NumberFormatException. An absent value gives empty, and any other
     * type, such as an Integer 10, raises ConnectorException.
     */
    private static Optional<Long> getConstraintValueAsLong(final @Nullable Object constraint) {
        if (constraint instanceof String) {
            final String constraintString = (String) constraint;
            final Long constraintLong = Long.parseLong(constraintString);
            return Optional.of(constraintLong);
        } else if (constraint == null) {
            return Optional.empty();
        } else {
            throw new ConnectorException(
                    MessageFormat.format("Cannot get constraint value, expected a String but got {0}", constraint));
        }
    }

    /**
     * Follows the same rules as the long variant but parses with Double.parseDouble, so "1.5"
     * gives 1.5 and "10" gives 10.0. Unparsable text throws NumberFormatException.
     */
    private static Optional<Double> getConstraintValueAsDouble(final @Nullable Object constraint) {
        if (constraint instanceof String) {
            final String constraintString = (String) constraint;
            final Double constraintDouble = Double.parseDouble(constraintString);
            return Optional.of(constraintDouble);
        } else if (constraint == null) {
            return Optional.empty();
        } else {
            throw new ConnectorException(
                    MessageFormat.format("Cannot get constraint value, expected a String but got {0}", constraint));
        }
    }

    /**
     * Private, so the class is used only through its static helpers.
     */
    private CodeBeamerNumberCommonCapabilities() {

    }

}
