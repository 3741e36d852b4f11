package com.selvovo.hub.scope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.context.config.annotation.RefreshScope;

/**
 * Indicates that the annotated class should be different based on the configuration known when the application is
 * started.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
@RefreshScope
public @interface RefreshOnApplicationRestart {

}
