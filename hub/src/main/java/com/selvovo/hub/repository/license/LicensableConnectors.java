package com.selvovo.hub.repository.license;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Spring qualifier annotation, kept at runtime, that marks beans and injection points qualified as
 * licensableConnectors.
 */
@Qualifier("licensableConnectors")
@Retention(RetentionPolicy.RUNTIME)
public @interface LicensableConnectors {

}
