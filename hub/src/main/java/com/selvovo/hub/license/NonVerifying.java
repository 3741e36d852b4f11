/*
 * Spring qualifier, kept at runtime, that marks the license serializer bean which a verifying
 * wrapper builds on.
 */
package com.selvovo.hub.license;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.springframework.beans.factory.annotation.Qualifier;

@Qualifier("nonVerifiying")
@Retention(RetentionPolicy.RUNTIME)
public @interface NonVerifying {
}
