package com.selvovo.internal.services.activity;

import com.selvovo.hub.scope.HubScope;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Qualifies the beans of the REST scope, such as the executors that run work started by REST
 * requests.
 */
@Qualifier
@HubScope
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD })
public @interface RestScope {

}
