/*
 * Defines a Spring qualifier annotation for parameters, fields and methods, so injection points
 * select the bean registered under this qualifier name.
 */
package com.selvovo.hub.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Qualifier;

@Qualifier(ExternalPersistence.QUALIFIER)
@Target({ ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ExternalPersistence {
	// The same string is the @Qualifier value above, so annotation-based and name-based lookups
	// refer to one bean.
	String QUALIFIER ="externalPersistence";
}
