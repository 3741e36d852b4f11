/*
 * Gson serializer and deserializer for the abstract predicate type. Each concrete predicate class
 * is tied to a lower-case name kept in a "type" property. Writing serializes the predicate through
 * the context, then adds the name looked up from its runtime class. Reading upper-cases that name
 * to pick the class and hands the same JSON back to the context to build it. The FilterType enum
 * is the one table both directions share, so a new predicate class needs an entry there to be read
 * or written.
 */
package com.selvovo.services.rest.model;

import com.google.common.base.Preconditions;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.selvovo.artifacts.exceptions.ValidationException;

import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Reads and writes filter predicates, using a type property to select the concrete predicate class.
 */
public class RestArtifactPredicateTypeAdapter implements JsonSerializer<RestArtifactFilterPredicate>,
        JsonDeserializer<RestArtifactFilterPredicate> {

    private static final String TYPE_PROPERTY = "type";

    private enum FilterType {
        AND(RestAndArtifactFilterPredicate.class), OR(RestOrArtifactFilterPredicate.class),

        BOOLEAN(RestBooleanFilterPredicate.class), OPTION(RestValueWithLabelFilterPredicate.class),
        MULTI_OPTION(RestMultiValueWithLabelFilterPredicate.class), DATE(RestDateFilterPredicate.class),
        STRING(RestStringFilterPredicate.class), DURATION(RestDurationFilterPredicate.class),
        DOUBLE(RestDoubleFilterPredicate.class), LONG(RestLongFilterPredicate.class);

        private final Class<? extends RestArtifactFilterPredicate> type;

        private FilterType(Class<? extends RestArtifactFilterPredicate> type) {
            this.type = type;
        }

        static FilterType forValue(RestArtifactFilterPredicate predicate) {
            for (FilterType type : values()) {
                // The classes are compared for exact equality, so a subclass of a listed predicate
                // class is not matched and falls through to the exception.
                if (type.type == predicate.getClass()) {
                    return type;
                }
            }

            throw new IllegalArgumentException(MessageFormat.format("Unsupported type {0}", predicate.getClass()
                    .getName()));
        }
    }

    @Override
    public RestArtifactFilterPredicate deserialize(@Nullable JsonElement json, @Nullable Type typeOfT,
            @Nullable JsonDeserializationContext context) throws JsonParseException, ValidationException {
        Preconditions.checkNotNull(json);
        Preconditions.checkNotNull(typeOfT);
        Preconditions.checkNotNull(context);
        // The type property is checked through WebServicePreconditions before it is read, because
        // get returns null for an absent member.
        WebServicePreconditions.validateNotNull(json.getAsJsonObject().get(TYPE_PROPERTY),
                "Must provide a field for filter predicate.");
        String typeName = json.getAsJsonObject().get(TYPE_PROPERTY).getAsString();
        // For example, {"type":"multi_option"} becomes MULTI_OPTION and selects
        // RestMultiValueWithLabelFilterPredicate. An unknown name makes valueOf throw
        // IllegalArgumentException.
        Class<? extends RestArtifactFilterPredicate> type = FilterType.valueOf(typeName.toUpperCase(Locale.ENGLISH)).type;
        return context.deserialize(json, type);
    }

    @Override
    public JsonElement serialize(@Nullable RestArtifactFilterPredicate src, @Nullable Type typeOfSrc,
            @Nullable JsonSerializationContext context) {
        Preconditions.checkNotNull(src);
        Preconditions.checkNotNull(typeOfSrc);
        Preconditions.checkNotNull(context);
        JsonObject object = context.serialize(src).getAsJsonObject();
        // Lower-casing name() gives names such as "double" or "multi_option", the same spelling
        // that deserialize upper-cases back.
        object.addProperty(TYPE_PROPERTY, FilterType.forValue(src).name().toLowerCase(Locale.ENGLISH));
        return object;
    }

}
