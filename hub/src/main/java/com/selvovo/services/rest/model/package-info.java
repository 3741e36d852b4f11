/**
 * Turns off the JDT non-null default, so unannotated types in this package count as unspecified.
 */
@NonNullByDefault(false)
package com.selvovo.services.rest.model;

import org.eclipse.jdt.annotation.NonNullByDefault;
