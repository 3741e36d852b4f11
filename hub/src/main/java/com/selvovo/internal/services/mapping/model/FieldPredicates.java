/*
 * Builds the predicates used to match source schema fields against a target field: exact equality,
 * same field template or standard field, label ignoring whitespace and case, and identity after
 * normalization. Each predicate rejects a null field through checkNotNull when tested, while the
 * reference argument is checked, and for labels and identities normalized, once when the predicate
 * is built rather than on every test.
 */
package com.selvovo.internal.services.mapping.model;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;

import java.text.Normalizer;
import java.util.Locale;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

class FieldPredicates {

    public static Predicate<Field<?>> matchesLabel(final String label) {
        // Whitespace is stripped on both sides and the comparison ignores case, so "Due Date"
        // matches "duedate" and "DUE DATE".
        final String labelToMatch = stripWhitespace(Preconditions.checkNotNull(label));
        return new Predicate<Field<?>>() {

            @Override
            public boolean test(@Nullable Field<?> field) {
                String fieldLabel = stripWhitespace(Preconditions.checkNotNull(field).getLabel());
                return fieldLabel.equalsIgnoreCase(labelToMatch);
            }
        };
    }

    private static String stripWhitespace(String label) {
        return label.replaceAll("\\s", "");
    }

    public static Predicate<Field<?>> matchesFieldTemplate(final FieldTemplate<?> fieldTemplate) {
        Preconditions.checkNotNull(fieldTemplate);

        return new Predicate<Field<?>>() {

            @Override
            public boolean test(@Nullable Field<?> field) {
                FieldTemplate<?> candidateFieldTemplate = Preconditions.checkNotNull(field).getFieldTemplate();

                if (candidateFieldTemplate == null) {
                    return false;
                } else if (fieldTemplate.equals(candidateFieldTemplate)) {
                    // are the field template instances the same thing
                    return true;
                } else {
                    // are they representing the same standard field
                    StandardField standardField = fieldTemplate.getStandardField();
                    // A null standard field on the reference template means only equal template
                    // instances match.
                    return (standardField != null && standardField.equals(candidateFieldTemplate.getStandardField()));
                }
            }
        };
    }

    public static Predicate<Field<?>> matchesFieldIdentityFuzzy(final Field<?> reference) {
        Preconditions.checkNotNull(reference);
        // The reference identity is normalized once here; each candidate is normalized on every
        // test.
        final String referenceIdentity = applyFuzzyTransform(reference.getIdentity());

        return new Predicate<Field<?>>() {

            @Override
            public boolean test(@Nullable Field<?> field) {
                String fieldIdentity = applyFuzzyTransform(Preconditions.checkNotNull(field).getIdentity());

                // An empty normalized identity never matches, so two fields whose identities
                // consist only of punctuation are not paired.
                return !Strings.isNullOrEmpty(fieldIdentity) && referenceIdentity.equals(fieldIdentity);
            }
        };
    }

    /**
     * NFD splits accented letters into a base letter plus combining mark, and \W (by default
     * anything outside [a-zA-Z0-9_]) then drops the mark, so "Café-Id" becomes "cafeid". The
     * English locale keeps lowercasing independent of the default locale.
     */
    private static String applyFuzzyTransform(String input) {
        return Normalizer.normalize(input, Normalizer.Form.NFD).toLowerCase(Locale.ENGLISH)
                .replaceAll("\\W", "") // remove anything other than word characters
                .replace("_", "");
    }

    public static Predicate<Field<?>> matchesField(final Field<?> reference) {
        Preconditions.checkNotNull(reference);

        return new Predicate<Field<?>>() {

            @Override
            public boolean test(@Nullable Field<?> field) {
                // Relies on Field.equals; the candidate is the receiver, so its equals decides the
                // match.
                return Preconditions.checkNotNull(field).equals(reference);
            }
        };
    }

    private FieldPredicates() {
        // prevent instantiation
    }
}
