package com.selvovo.hub.scope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Lazy;

/**
 * <p>
 * Indicates that all methods in the annotated class should
 * be different based on both the HubScope and Configuration known
 * when the hub starts and the HubScope and configuration know on the
 * time of the call.
 * This is a delegate for {@link Lazy} and {@link RefreshScope} to be used
 * while the Processing Scope is enforced.
 * </p>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
@Lazy
@RefreshScope
public @interface RefreshOnProcessingRestart {

}
