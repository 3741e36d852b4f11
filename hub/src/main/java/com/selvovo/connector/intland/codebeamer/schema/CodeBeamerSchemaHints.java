package com.selvovo.connector.intland.codebeamer.schema;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.FieldSemantics;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Volatility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This class contains information needed to address some more complicated features of fields we handle, but that are
 * hard to divine from Codebeamer.
 * <p>
 * In most cases, it is not appropriate from the SPI perspective to divine those by other parts of the connector.
 * Therefore, the idea is to collect them here and pass them into the extraction logic of the fields, so all of the
 * schema level concerns can be collected.
 * <p>
 * TODO Also think whether some of this might be good to be specified explicitly in the fields itself instead...
 * <p>
 * 
 * @param <T> the type of the field this class is for.
 */
class CodeBeamerSchemaHints<T> {

    private final Map<String, FieldTemplate<T>> fieldTemplates;
    private final Map<String, FieldSemantics> fieldSemantics;
    private final Set<String> readOnlyFields;
    private final Map<String, Volatility> volatileFields;

    /**
     * Hints are keyed by JSON property; each call after forProperty applies to the key chosen
     * last, so call order decides which key a hint attaches to.
     */
    static class CodeBeamerHintsBuilder<T> {

        private final Map<String, FieldTemplate<T>> fieldTemplates = new HashMap<>();
        private final Map<String, FieldSemantics> fieldSemantics = new HashMap<>();
        private final Set<String> readOnlyFields = new HashSet<>();
        private final Map<String, Volatility> volatileFields = new HashMap<>();

        /**
         * Null until a key is chosen; every hint setter fails with NullPointerException while it
         * stays null.
         */
        @Nullable
        private String propertyKeyCursor = null;

        /**
         * For a Codebeamer JSON field with the given property key use the passed in Field template to create an
         * instance.
         * 
         * @param propertyKey which JSON field to handle.
         * @param fieldTemplate how to create the Field.
         * @return itself.
         */
        public CodeBeamerHintsBuilder<T> fieldTemplate(String propertyKey, FieldTemplate<T> fieldTemplate) {
            // Moves the cursor first, so later readOnly, volatility or semantics calls apply to
            // this key.
            forProperty(propertyKey);
            fieldTemplate(fieldTemplate);
            return this;
        }

        /**
         * For the Codebeamer JSON field with property key indicated with the last call to
         * {@link #forProperty(String)} use the passed in Field template to create an instance.
         * <p>
         * <b>Note:</b> Will fail if {@link #forProperty} was not called before.
         * 
         * @param fieldTemplate how to create the Field.
         * @return itself.
         */
        public CodeBeamerHintsBuilder<T> fieldTemplate(FieldTemplate<T> fieldTemplate) {
            // A second template for the same key replaces the first.
            fieldTemplates.put(getPropertyCursor(), fieldTemplate);
            return this;
        }

        /**
         * For subsequent calls the Codebeamer JSON field with the given property key.
         * 
         * @param propertyKey which JSON field to handle.
         * @return itself.
         */
        public CodeBeamerHintsBuilder<T> forProperty(String propertyKey) {
            // Only moves the cursor; it records nothing for the key by itself.
            propertyKeyCursor = propertyKey;
            return this;
        }

        /**
         * Indicate that the last Field created within this schema hints builder should be read only.
         * <p>
         * <b>Note:</b> Will fail if {@link #forProperty} was not called before.
         * 
         * @return itself.
         */
        public CodeBeamerHintsBuilder<T> readOnly() {
            readOnlyFields.add(getPropertyCursor());
            return this;
        }

        /**
         * Indicate that the last Field created within this schema hints builder should have the given volatility.
         * <p>
         * <b>Note:</b> Will fail if {@link #forProperty} was not called before.
         * 
         * @param volatility the volatility to assign to the field.
         * @return itself.
         */
        public CodeBeamerHintsBuilder<T> volatility(Volatility volatility) {
            volatileFields.put(getPropertyCursor(), volatility);
            return this;
        }

        /**
         * Indicate that the last Field created within this schema hints builder should have the given semantics.
         * <p>
         * <b>Note:</b> Will fail if {@link #forProperty} was not called before.
         * 
         * @param semantics the semantics to assign to the field.
         * @return itself.
         */
        public CodeBeamerHintsBuilder<T> semantics(FieldSemantics semantics) {
            fieldSemantics.put(getPropertyCursor(), semantics);
            return this;
        }

        private String getPropertyCursor() {
            // Fails with NullPointerException and this message when no key was chosen yet.
            return Preconditions.checkNotNull(propertyKeyCursor,
                    "Must call method that takes propertyKey as argument first.");
        }

        public CodeBeamerSchemaHints<T> build() {
            // The builder stays usable after build, since the hints copy its collections.
            return new CodeBeamerSchemaHints<T>(fieldTemplates, fieldSemantics, readOnlyFields, volatileFields);
        }

    }

    public static <T> CodeBeamerHintsBuilder<T> newHints() {
        return new CodeBeamerHintsBuilder<>();
    }

    private CodeBeamerSchemaHints(Map<String, FieldTemplate<T>> fieldTemplates,
            Map<String, FieldSemantics> fieldSemantics, Set<String> readOnlyFields,
            Map<String, Volatility> volatileFields) {
        // Copies are taken so later builder changes do not alter built hints.
        this.fieldSemantics = new HashMap<>(fieldSemantics);
        this.fieldTemplates = new HashMap<>(fieldTemplates);
        this.readOnlyFields = new HashSet<>(readOnlyFields);
        this.volatileFields = new HashMap<>(volatileFields);
    }

    @Nullable
    FieldTemplate<T> getFieldTemplate(String propertyKey) {
        return fieldTemplates.get(propertyKey);
    }

    @Nullable
    FieldSemantics getSemantics(String propertyKey) {
        return fieldSemantics.get(propertyKey);
    }

    boolean isReadOnly(String propertyKey) {
        // Keys never marked read only, including unknown ones, give false.
        return readOnlyFields.contains(propertyKey);
    }

    Optional<Volatility> getVolatility(String propertyKey) {
        return Optional.ofNullable(volatileFields.get(propertyKey));
    }

}
