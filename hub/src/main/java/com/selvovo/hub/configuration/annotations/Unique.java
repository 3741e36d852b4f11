package com.selvovo.hub.configuration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * THis should be applied to the setter. Any entity with the same value for this field will be considered a match of
 * the entity containing this annotation
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Unique {
    /**
     * The name of the field to show as the conflict reason.
     */
    String value();
}
