/*
 * Supplies replacement values for nulls during conversion. On the entity side, a null for the
 * artifact TYPE field becomes the NO_TEMPLATE placeholder from the template listing operation.
 * Every other entity field keeps null, and every model-side null stays null.
 */
package com.selvovo.connector.xebialabs.xlrelease.convert;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListReleaseTemplatesOperation;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

public class XlReleaseNullValueConversionStrategy implements NullValueStrategy {
    @Override
    public @Nullable Object toEntityNullValue(Entity entity, Field<?> sourceField) {
        if (sourceField.equals(XlReleaseArtifactSchema.TYPE)) {
            return XlReleaseListReleaseTemplatesOperation.NO_TEMPLATE;
        }

        return null;
    }

    @Override
    public @Nullable Object toModelNullValue(Entity entity, Field<?> sourceField, Type modelType) {
        return null;
    }
}
