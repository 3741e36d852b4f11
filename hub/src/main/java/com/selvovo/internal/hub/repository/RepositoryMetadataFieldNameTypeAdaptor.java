/*
 * Gson serializer that writes RepositoryMetadata as a flat JSON object. Each key is a schema
 * field's identity and each value is that attribute's toString.
 */
package com.selvovo.internal.hub.repository;

import com.google.common.base.Preconditions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selvovo.artifacts.types.RepositoryMetadata;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.Nullable;

public class RepositoryMetadataFieldNameTypeAdaptor implements JsonSerializer<RepositoryMetadata> {
    @Override
    public JsonElement serialize(@Nullable RepositoryMetadata src, @Nullable Type typeOfSrc,
            @Nullable JsonSerializationContext context) {
        JsonObject metadataJsonObject = new JsonObject();

        // Despite the @Nullable annotation, a null src fails here with NullPointerException.
        Preconditions.checkNotNull(src);
        src.getSchema().getFields().stream().forEach(field -> {
            Object attribute = src.getAttribute(field);

            // Fields with a null attribute are skipped entirely. Every written value is a string,
            // so a number 42 appears as "42".
            if (attribute != null) {
                metadataJsonObject.addProperty(field.getIdentity(), attribute.toString());
            }
        });
        return metadataJsonObject;
    }

}
