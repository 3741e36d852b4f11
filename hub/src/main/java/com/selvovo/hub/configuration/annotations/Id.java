package com.selvovo.hub.configuration.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * THis should be applied to a getter. This can be applied to multiple methods for an entity, as long as the
 * cardinality of fields the id comprises is consistent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Id {

}
