/*
 * A pair of converters for choice fields. Reading maps a Project Server string to one of the
 * field's options, and writing turns the chosen option's id back into a UUID.
 */
package com.selvovo.connector.microsoft.projectserver.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.UUID;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

class ProjectServerValueWithLabelConverters {

    static class StringToValueWithLabelConverter implements ToEntityValueConverter<String, ValueWithLabel> {

        @Inject
        private ArtifactOptionsProvider provider;

        @Override
        public @Nullable ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> entityField, String value) {
            // The options come from the injected provider for this entity and field, and the
            // string is matched on the InternalName property, not on the option id.
            return provider.getOptions(entity, entityField).getOrCreateByProperty("InternalName", value);
        }

    }

    static class ValueWithLabelToUUIDConverter implements ToModelValueConverter<ValueWithLabel, UUID> {

        @Override
        public @Nullable UUID toModelValue(Entity entity, Field<ValueWithLabel> entityField, ValueWithLabel value) {
            // UUID.fromString throws IllegalArgumentException when the id is not in standard UUID
            // text form.
            return UUID.fromString(value.getId());
        }
    }
}
