/*
 * Runtime-retained Spring qualifier marking the default SqlStatements instance to inject.
 */
package com.selvovo.internal.hub.sql;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.beans.factory.annotation.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultStatements {
}
