package com.selvovo.connector.jama.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Jama Field converter for producing Field objects from JamaField instances.
 * 
 * 
 */
public abstract class JamaFieldsToFieldConverter {
    /**
     * Property that keeps the field's original name alongside its identity.
     */
    public static final FieldPropertyKey<String> ORIGINAL_NAME_KEY = FieldPropertyKey.stringProperty("original_name");

    @Nullable
    Field<?> createField(JamaField jamaField, JamaFieldCreationContext context) {
        // Name and label are required; a null in either throws NullPointerException.
        String name = Preconditions.checkNotNull(jamaField.getName());
        // The subclass builder comes first so that identity, label and read-only set here are
        // applied on top of it.
        FieldBuilder<?, ?> builder = createFieldBuilder(jamaField, context).identity(name);

        if (jamaField.getOriginalName() != null) {
            builder.property(ORIGINAL_NAME_KEY, Preconditions.checkNotNull(jamaField.getOriginalName()));
        }

        String label = Preconditions.checkNotNull(jamaField.getLabel());
        builder.label(label);

        // Is field readonly
        if (jamaField.isReadOnly()) {
            // Read-only can only be added here, never removed, so a subclass's readOnly choice
            // survives.
            builder.readOnly();
        }
        return builder.create();
    }

    /**
     * Test if this converter can convert a given {@link JamaField}.
     * 
     * @param jamaField
     * @return
     */
    protected abstract boolean canConvert(JamaField jamaField);

    /**
     * Create a {@link FieldBuilder} from a {@link JamaField}.
     * 
     * @param jamaField
     * @param context
     * @return
     */
    protected abstract FieldBuilder<?, ?> createFieldBuilder(JamaField jamaField, JamaFieldCreationContext context);

}
