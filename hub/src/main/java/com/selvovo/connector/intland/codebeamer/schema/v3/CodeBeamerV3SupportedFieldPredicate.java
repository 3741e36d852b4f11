/*
 * Accepts a tracker field only when it is non-null, has one of twelve supported types, is not the
 * "descriptionFormat" tracker item field, and does not have an excluded id; all four checks must
 * hold.
 */
package com.selvovo.connector.intland.codebeamer.schema.v3;

import com.google.common.collect.ImmutableSet;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Predicate that tells whether a Field is supported
 * It is used to filter the list of fields.
 */
class CodeBeamerV3SupportedFieldPredicate implements Predicate<CodeBeamerV3TrackerField> {

    /**
     * TABLE is the only CodeBeamerV3SupportedFieldTypes constant left out, so table fields are
     * always rejected and only their columns can pass.
     */
    private static final Set<String> SUPPORTED_FIELD_TYPES = ImmutableSet.of(
            CodeBeamerV3SupportedFieldTypes.STRING,
            CodeBeamerV3SupportedFieldTypes.LONG,
            CodeBeamerV3SupportedFieldTypes.VWL,
            CodeBeamerV3SupportedFieldTypes.RICH_TEXT,
            CodeBeamerV3SupportedFieldTypes.DOUBLE,
            CodeBeamerV3SupportedFieldTypes.ARTIFACT_LINK,
            CodeBeamerV3SupportedFieldTypes.USER,
            CodeBeamerV3SupportedFieldTypes.MEMBER,
            CodeBeamerV3SupportedFieldTypes.DATETIME,
            CodeBeamerV3SupportedFieldTypes.DURATION,
            CodeBeamerV3SupportedFieldTypes.BOOLEAN,
            CodeBeamerV3SupportedFieldTypes.WIKILINK_URL);

    private static final Set<String> UNSUPPORTED_FIELDS = ImmutableSet.of(
            "descriptionFormat");
    /**
     * Matched against getId() as strings, whatever the field's type.
     */
    private static final Set<String> UNSUPPORTED_FIELD_IDS = ImmutableSet
            .of(
                    "0",
                    "85");

    @Override
    public boolean test(@Nullable CodeBeamerV3TrackerField field) {
        // A null type or id fails its contains check instead of throwing.
        return field != null
                && SUPPORTED_FIELD_TYPES.contains(field.getType())
                && !UNSUPPORTED_FIELDS.contains(field.getTrackerItemField())
                && !UNSUPPORTED_FIELD_IDS.contains(field.getId());
    }

}
