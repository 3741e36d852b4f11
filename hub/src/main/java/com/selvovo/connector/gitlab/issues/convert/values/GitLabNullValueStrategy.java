package com.selvovo.connector.gitlab.issues.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;

import java.lang.reflect.Type;
import java.util.Collections;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A {@link NullValueStrategy} that does some GitLab-specific logic:
 * <ul>
 * <li>returns empty list instead of null for multi-valued fields</li>
 * </ul>
 * 
 */
public class GitLabNullValueStrategy implements NullValueStrategy {

    /**
     * Multi-valued fields get an empty list instead of null, so callers can iterate without a null
     * check. Single-valued fields stay null.
     */
    @Override
    public @Nullable Object toEntityNullValue(Entity entity, Field<?> field) {
        Object result = null;

        if (field.isMultiValue()) {
            result = Collections.emptyList();
        }
        return result;

    }

    /**
     * On the model side, null always stays null whatever the field or type.
     */
    @Override
    public @Nullable Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
        return null;
    }
}
