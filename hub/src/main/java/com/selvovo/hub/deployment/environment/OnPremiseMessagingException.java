package com.selvovo.hub.deployment.environment;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Any class annotated with this will not have a @ControllerAdvice annotation added for exception formatting when using
 * ExceptionMessagingAspect
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface OnPremiseMessagingException {
}
