/*
 * Supplies the values used when a field has no value. On the entity side, multi-value fields get
 * an empty list and all others get null. On the TestRail model side, the result is always an empty
 * string, whatever the field or model type.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;

import java.lang.reflect.Type;
import java.util.Collections;

import org.eclipse.jdt.annotation.Nullable;

public class TestRailNullValueStrategy implements NullValueStrategy {
    @Nullable
    public Object toEntityNullValue(Entity entity, Field<?> field) {
        if (field.isMultiValue()) {
            return Collections.emptyList();
        }
        return null;
    }

    @Nullable
    public Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
        return "";
    }
}
