package com.selvovo.artifacts.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an operation class that runs under the concurrency guard the connector configures (see the
 * concurrency configuration's {@code guardConcurrentAccess}), even where operations of its kind
 * (e.g. retrievals) otherwise run unguarded. Read reflectively by the runtime.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Guarded {
}
