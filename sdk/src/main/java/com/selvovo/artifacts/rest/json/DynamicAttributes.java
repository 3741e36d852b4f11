package com.selvovo.artifacts.rest.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@code Map<String, Object>} field that holds the JSON properties of the object that no other field
 * declares. They are read into the map and written back as properties of the object itself, see
 * {@link DynamicAttributesTypeAdapterFactory}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DynamicAttributes {
}
