/*
 * Marks a type and is kept at runtime, so it can be found by reflection.
 */
package com.selvovo.hub.configuration.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface Scheduled {
}
