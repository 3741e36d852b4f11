/*
 * Runtime qualifier for the customer usage report contributors, also read by reflection to keep
 * them out of the general export.
 */
package com.selvovo.hub.applicationstate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Qualifier;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER, ElementType.FIELD, ElementType.TYPE})
@Qualifier("CustomerUsageReport")
public @interface CustomerUsageReport {
}
