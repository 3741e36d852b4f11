package com.selvovo.hub.sql.proxy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * A meta-annotation marking a method or type as the primary bean, so it is preferred over other
 * beans of the same type when injected.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
@Bean
@Primary
public @interface DataSourceAwareBean {
}
