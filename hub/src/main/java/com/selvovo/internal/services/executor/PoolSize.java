/*
 * Member-less marker annotation, retained at runtime so reflection can read it.
 */
package com.selvovo.internal.services.executor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PoolSize {
}
