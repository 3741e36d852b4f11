/*
 * Supplies the values used when a field has no value. On the entity side, multi-value fields
 * become an empty list and other fields become null. On the model side, a few cases get non-null
 * defaults and everything else gets null.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.google.common.base.Objects;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.hp.ppm.model.rest.RequestFieldValue;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import java.lang.reflect.Type;
import java.util.Collections;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmNullValueStrategy implements NullValueStrategy {

    @SuppressWarnings("boxing")
    @Nullable
    @Override
    public Object toEntityNullValue(Entity scope, Field<?> field) {
        if (field.isMultiValue()) {
            return Collections.emptyList();
        } else {
            return null;
        }
    }

    @Override
    public @Nullable
    Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
        // Checks run in this order, so scheduled duration gets 0.0 before the rich-text and
        // RequestFieldValue cases are tried. The empty RequestFieldValue carries only the field's
        // identity as its token.
        if (Objects.equal(field, HpPpmFields.SCHEDULED_DURATION)) {
            return 0.0;
        } else if (field.getType().equals(RichText.class)) {
            return "";
        } else if (modelType.equals(RequestFieldValue.class)) {
            RequestFieldValue requestFieldValue = new RequestFieldValue();
            requestFieldValue.setToken(field.getIdentity());
            return requestFieldValue;
        } else {
            return null;
        }
    }

}
