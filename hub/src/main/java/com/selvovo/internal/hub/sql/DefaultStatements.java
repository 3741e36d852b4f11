package com.selvovo.internal.hub.sql;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifier marking the fallback SqlStatements bean used when no specific instance applies.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultStatements {
}
